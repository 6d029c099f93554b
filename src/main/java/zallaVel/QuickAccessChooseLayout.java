package zallaVel;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The four quick-access slots as buttons, each showing what it holds now; a tap puts the given
 * component into that slot of the main screen and runs the callback.
 */
public class QuickAccessChooseLayout extends LinearLayout {

    public QuickAccessChooseLayout(Context context, final int componentId, final Runnable onChosen) {
        super(context);
        setOrientation(VERTICAL);
        final QuickAccessLayout quickAccess = ((MetroMainAct) context).quickAccess;
        for (int i = 0; i < quickAccess.slots.size(); i++) {
            final int slot = i;
            Button button = new Button(context);
            button.setText((i + 1) + ": " + quickAccess.slots.get(i).label.getText());
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    quickAccess.saveSlot(slot, componentId);
                    onChosen.run();
                }
            });
            addView(button);
        }
    }
}
