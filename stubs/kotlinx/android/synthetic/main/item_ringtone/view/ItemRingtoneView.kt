// Stand-in for the accessors that the Kotlin Android Extensions plugin (which no Kotlin 2.x
// compiler supports) generated for the views of layout item_ringtone.
package kotlinx.android.synthetic.main.item_ringtone.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.solvezo.callscreen.ios.R

val View.tvName: TextView get() = findViewById(R.id.tvName)
val View.ivPlay: ImageView get() = findViewById(R.id.ivPlay)
val View.soundWave: LottieAnimationView get() = findViewById(R.id.soundWave)
