/*
 * Callback receiving the position of the tapped or preselected language row.
 */
package adapters;

public interface LanguageSelectListener {
        void onLanguageSelected(int pos);
    }
