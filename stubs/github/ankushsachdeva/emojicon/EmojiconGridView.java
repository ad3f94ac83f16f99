// Stand-in for the emojicon library's EmojiconGridView: a grid of 12 common emoji.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

/**
 * A fixed six-column grid of twelve emoji as plain text items, without the library's category
 * pages or recents.
 */
public class EmojiconGridView extends GridView {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private static final int[] CODE_POINTS = { 0x1F600, 0x1F602, 0x1F60A, 0x1F60D, 0x1F618, 0x1F60E, 0x1F622,
            0x1F621, 0x1F44D, 0x1F44F, 0x2764, 0x1F389 };

    public EmojiconGridView(Context context) {
        super(context);
        String[] emoji = new String[CODE_POINTS.length];
        for (int i = 0; i < emoji.length; i++) {
            emoji[i] = new String(Character.toChars(CODE_POINTS[i]));
        }
        setNumColumns(6);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, emoji));
    }
}
