// The start: runs the app in Robolectric, its host, from SplashActivity as a launcher would, with
// the API server and media provider stand-ins running and storage access granted; follows the
// screens it opens, prints the one it reaches and saves a screenshot under target/.
// Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package start

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.MediaStore
import android.view.View
import org.robolectric.RuntimeEnvironment
import apiserver.ApiServer
import com.blankj.utilcode.util.SPStaticUtils
import com.le4.photovault.PhotoApplication
import com.le4.photovault.SplashActivity
import mediastore.MediaStoreProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val api = ApiServer().start()
        val app = RuntimeEnvironment.getApplication() as PhotoApplication
        SPStaticUtils.put("api_base_url", api.baseUrl)
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        while (true) {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            val next = shadowOf(app).nextStartedActivity ?: break
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val view: View = activity.window.decorView
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Reached ${activity.javaClass.name}; screenshot ${png.absolutePath}")
        api.stop()
    }
}
