#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and runs aapt over the app's and their resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/r-app $T/generated-sources/r-libs $T/r-tmp
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r-app $T/generated-sources/r-libs $T/r-tmp
res_args=(-S src/main/res)
packages=()
unpack() { # scope aar into
    local name; name=$(basename "$1" .aar)
    local dir=$T/aar-x/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$1")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "../../$j")
    done
    rm -rf "$2/META-INF"
    if [ "$3" = main ]; then
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        local pkg; pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
    return 0
}
for a in $T/aars/main/*.aar; do unpack "$a" $T/classes main; done
for a in $T/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" $T/test-classes test
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I $FRAMEWORK --extra-packages "$extra" -J $T/r-tmp -F $T/resources.ap_
find $T/r-tmp -name R.java | while read -r f; do
    if [ "$f" = "$T/r-tmp/com/le4/photovault/R.java" ]; then
        mkdir -p $T/generated-sources/r-app/com/le4/photovault && cp "$f" $T/generated-sources/r-app/com/le4/photovault/
    else
        d=$T/generated-sources/r-libs/${f#$T/r-tmp/}; mkdir -p "$(dirname "$d")"; cp "$f" "$d"
    fi
done
