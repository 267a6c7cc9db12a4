/*
 * Collects a feedback message and a category from the screen, checks the message length and logs
 * both as a custom Answers analytics event. The send button's listener, set in onActivityCreated,
 * calls sendFeedback, which reads the message and spinner from the view on every click. A snackbar
 * appears on both outcomes, and the message field is cleared only after the event is logged.
 */
package com.velrivo.labs.ui.feedback

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.velrivo.labs.R
import com.velrivo.labs.extensions.snackThat
import com.velrivo.labs.ui.BaseFragment

class FeedbackFragment : BaseFragment() {

    companion object {
        fun newInstance(): FeedbackFragment {
            return FeedbackFragment()
        }
    }

    override val layoutRes: Int = R.layout.fragment_feedback

    override val titleRes: Int = R.string.screen_title_feedback

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<Button>(R.id.send).setOnClickListener { sendFeedback() }
    }

    private fun sendFeedback() {
        // Messages under 10 characters, counting spaces, are rejected with a snackbar and nothing
        // is logged; for example "too short" has 9 characters and fails.
        if (requireView().findViewById<EditText>(R.id.message).text.toString()
                        .length < 10) {
            requireView().findViewById<CoordinatorLayout>(R.id.main)
                    .snackThat(getString(R.string.snackbar_valid_feedback),
                            getString(R.string.button_ok), null)
            return
        }

        val feedbackEvent = CustomEvent("FEEDBACK")
        // The spinner position indexes straight into FeedBack.values(), so the spinner entries
        // must follow the enum's declaration order; position 1 maps to BUG.
        val type = FeedBack.values()[requireView().findViewById<Spinner>(R.id.type).selectedItemPosition]
        feedbackEvent.putCustomAttribute("type", type.name)
        feedbackEvent.putCustomAttribute("message",
                requireView().findViewById<EditText>(R.id.message).text.toString())
        Answers.getInstance().logCustom(feedbackEvent)

        requireView().findViewById<CoordinatorLayout>(R.id.main)
                .snackThat(getString(R.string.snackbar_message_feedback_success),
                        getString(R.string.button_ok), null)

        requireView().findViewById<EditText>(R.id.message).setText(null)
    }

    enum class FeedBack {
        FEEDBACK,
        BUG,
        FEATURE_REQUEST
    }
}
