// Stand-in for the AppIntro library's slide: a title, an image and a description on a colour.
package com.github.paolorotolo.appintro

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * Builds the slide in code from the arguments newInstance stores: a white centred title at size
 * 28, the image and a size 16 description, each with 32-pixel margins, on the given background
 * colour.
 */
class AppIntroFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(title: CharSequence, description: CharSequence, drawable: Int, colour: Int) =
            AppIntroFragment().apply {
                arguments = Bundle().apply {
                    putCharSequence("title", title)
                    putCharSequence("description", description)
                    putInt("drawable", drawable)
                    putInt("colour", colour)
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val context = requireContext()
        fun label(key: String, size: Float) = TextView(context).apply {
            text = args.getCharSequence(key)
            textSize = size
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        }
        val image = ImageView(context).apply { setImageResource(args.getInt("drawable")) }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(args.getInt("colour"))
            val wrap = LinearLayout.LayoutParams.WRAP_CONTENT
            for (view in listOf(label("title", 28f), image, label("description", 16f))) {
                addView(view, LinearLayout.LayoutParams(wrap, wrap).apply { setMargins(32, 32, 32, 32) })
            }
        }
    }
}
