// Stands for RxBinding's RxTextView.textChanges under the name the code uses; hands on to the served RxBinding 2.
package ob;

import android.widget.TextView;

import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.widget.RxTextView;

public final class TextObservables {
    private TextObservables() {
    }

    public static InitialValueObservable<CharSequence> textChanges(TextView view) {
        return RxTextView.textChanges(view);
    }
}
