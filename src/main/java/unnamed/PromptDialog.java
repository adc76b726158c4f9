/*
 * A rating dialog built in code: a vertical layout holding the rating bar, the feedback field and
 * the Submit button, in that order. The Builder carries the context, threshold, tint colour and
 * listener. The listeners keep a reference to the builder itself, not copies of its values, so the
 * threshold and listener that apply are whatever the builder holds when the user acts.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/**
 * Asks for a star rating. A rating under the threshold shows a feedback field whose Submit hands
 * the text to the listener and closes; a rating at or above it closes at once.
 */
public class PromptDialog extends Dialog {

    PromptDialog(final Builder builder) {
        super(builder.context);
        setTitle("Rate this app");
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        RatingBar ratingBar = new RatingBar(builder.context);
        ratingBar.setNumStars(5);
        // Ratings move in whole-star steps. With threshold 3, ratings 1 and 2 open the form, and 3
        // to 5 close the dialog.
        ratingBar.setStepSize(1);
        ratingBar.setProgressTintList(ColorStateList.valueOf(builder.context.getColor(builder.colorRes)));
        final EditText feedbackInput = new EditText(builder.context);
        feedbackInput.setHint("What should we improve?");
        final Button submitButton = new Button(builder.context);
        submitButton.setText("Submit");
        // Both stay hidden until a low rating. Code that reads this layout by child index depends
        // on the add order below.
        feedbackInput.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(feedbackInput);
        layout.addView(submitButton);
        setContentView(layout);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser is not checked, so a rating set in code acts like a tap. With the
                // default threshold of 0, no rating is below it, so every change closes the
                // dialog.
                if (rating < builder.threshold) {
                    feedbackInput.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                } else {
                    dismiss();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.listener.onSubmit(feedbackInput.getText().toString());
                dismiss();
            }
        });
    }

    public static class Builder {

        private final Context context;
        private float threshold;
        private int colorRes;
        private OnSubmitListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder setColor(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public Builder setListener(OnSubmitListener listener) {
            this.listener = listener;
            return this;
        }

        public PromptDialog build() {
            return new PromptDialog(this);
        }

        public interface OnSubmitListener {
            void onSubmit(String text);
        }
    }
}
