// Stand-in for the AppIntro library, whose AndroidX release no registry here serves: only the
// members IntroActivity uses, with views built in code.
package com.github.paolorotolo.appintro

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

/**
 * Shows the added slides one at a time above a Skip and a Next button; Next reads Done on the
 * last slide.
 */
abstract class AppIntro : AppCompatActivity() {

    private val slides = ArrayList<Fragment>()
    private var current = 0
    private var permissions: Array<String>? = null
    private var permissionSlide = 0
    private lateinit var container: FrameLayout
    private lateinit var next: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        container = FrameLayout(this).apply { id = View.generateViewId() }
        val skip = Button(this).apply { text = "Skip" }
        next = Button(this)
        skip.setOnClickListener { onSkipPressed(slides[current]) }
        next.setOnClickListener {
            if (current < slides.size - 1) show(current + 1) else onDonePressed(slides[current])
        }
        val buttons = LinearLayout(this)
        buttons.addView(skip, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        buttons.addView(next, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        root.addView(buttons)
        setContentView(root)
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
        if (slides.size == 1) show(0) else next.text = "Next"
    }

    /** Asks for [permissions] when slide number [slide], counted from 1, is shown. */
    fun askForPermissions(permissions: Array<String>, slide: Int) {
        this.permissions = permissions
        permissionSlide = slide
        askIfReached()
    }

    private fun askIfReached() {
        val asked = permissions
        if (asked != null && current + 1 == permissionSlide) ActivityCompat.requestPermissions(this, asked, 1)
    }

    private fun show(index: Int) {
        current = index
        supportFragmentManager.beginTransaction().replace(container.id, slides[index]).commit()
        next.text = if (index == slides.size - 1) "Done" else "Next"
        askIfReached()
    }

    open fun onSkipPressed(currentFragment: Fragment) {}

    open fun onDonePressed(currentFragment: Fragment) {}
}
