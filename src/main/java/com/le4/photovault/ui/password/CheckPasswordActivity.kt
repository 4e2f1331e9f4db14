/*
 * Unlock screen shown before the main screen. Each finished drawing goes to
 * PatternHelper.validateForChecking, and its isOk and message then set the pattern view's error
 * state, the hint text and the hint colour. On a match it opens MainActivity with an empty
 * "AllFolder" extra and finishes itself. On a mismatch the hint turns to the error colour and the
 * user can simply draw again, since nothing else changes.
 */
package com.le4.photovault.ui.password

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.github.ihsg.patternlocker.OnPatternChangeListener
import com.github.ihsg.patternlocker.PatternLockerView
import com.le4.photovault.MainActivity
import com.le4.photovault.R

/**
 * 解锁页：画出已保存的图案后进入 MainActivity；画错时显示错误提示并留在本页。
 * Uses the layout of ChangePasswordActivity (same views as its check stage).
 */
class CheckPasswordActivity : AppCompatActivity() {

    /**
     * Only validateForChecking is called on it, so isOk and message always describe the latest
     * drawing and are read right after that call.
     */
    private val patternHelper = PatternHelper()
    private lateinit var textMsg: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        setSupportActionBar(findViewById<Toolbar>(R.id.change_password_toolbar))
        // The logo is loaded by Glide from a mipmap and cropped to a circle.
        Glide.with(this)
            .load(R.mipmap.xiaoji)
            .transform(CircleCrop()).into(findViewById<ImageView>(R.id.xiaoji_logo))
        textMsg = findViewById(R.id.textMsg)
        textMsg.text = getString(R.string.check_password_hint)

        val patternLockerView = findViewById<PatternLockerView>(R.id.patternLockerView)
        // Touched cells are drawn in the primary dark colour, or in the error colour once
        // updateStatus(true) marks the drawing as wrong.
        patternLockerView.hitCellView = RippleLockerHitCellView()
            .setHitColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            .setErrorColor(ContextCompat.getColor(this, R.color.error))
        patternLockerView.setOnPatternChangedListener(object : OnPatternChangeListener {
            override fun onStart(view: PatternLockerView) {}

            override fun onChange(view: PatternLockerView, hitIndexList: List<Int>) {}

            override fun onComplete(view: PatternLockerView, hitIndexList: List<Int>) {
                patternHelper.validateForChecking(hitIndexList)
                // updateStatus takes whether the drawing is in error, hence the negation of isOk.
                view.updateStatus(!patternHelper.isOk)
                textMsg.text = patternHelper.message
                textMsg.setTextColor(
                    ContextCompat.getColor(
                        this@CheckPasswordActivity,
                        if (patternHelper.isOk) R.color.colorPrimaryDark else R.color.error
                    )
                )
                if (patternHelper.isOk) {
                    startActivity(
                        Intent(this@CheckPasswordActivity, MainActivity::class.java)
                            .putExtra("AllFolder", "")
                    )
                    // Finishing takes the lock screen off the back stack, so back from
                    // MainActivity does not show it again.
                    finish()
                }
            }

            override fun onClear(view: PatternLockerView) {}
        })
    }
}
