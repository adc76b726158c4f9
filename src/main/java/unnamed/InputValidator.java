/*
 * Checks that a text field holds something other than whitespace; trim drops both spaces and
 * control characters.
 */
package unnamed;

import android.widget.EditText;

public class InputValidator {

    /**
     * False when the field is empty or holds only spaces.
     */
    public static boolean isValid(EditText editText) {
        return editText.getText().toString().trim().length() > 0;
    }
}
