/*
 * Builds a soft keyboard from an XML layout and wraps every key so that its drawable state follows
 * its on, sticky, modifier and pressed flags. While the layout is parsed, keys with known first
 * codes are remembered, so the icon setters can later swap their icons. updateActionKey then
 * relabels the enter key from the editor's action bits and stores a matching enter action through
 * KeyboardPrefs. Every setter and updateActionKey does nothing for a key the layout lacks.
 */
package it.ixranix.tmktaikeyboard.maokeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import app.prefs.KeyboardPrefs;
import it.ixranix.tmktaikeyboard.R;

public class KeyboardLayout extends Keyboard {

        /*** FIELDS ---------------------------------------------------------------------------------------------------
         */
        private final Context context;
        /**
         * createKeyFromXml assigns these fields while the superclass constructor is still running,
         * so they must keep having no initializers. An initializer would run after super returns
         * and wipe the keys already found.
         */
        private Key modeKey;
        private Key shiftKey;
        private Key spaceKey;
        private Key enterKey;
        private Key deleteKey;
        private Key switchKey;

        /*** CONSTRUCTOR ---------------------------------------------------------------------------------------------
         */
        public KeyboardLayout(Context context, int xmlLayoutResId) {
            super(context, xmlLayoutResId);
            // The context is set only after super returns, so it is still null inside
            // createKeyFromXml and can be used only by later calls such as updateActionKey.
            this.context = context;
        }

        /*** METHODS: OVERRIDDEN -------------------------------------------------------------------------------------
         */
        @Override protected Key createKeyFromXml(
                Resources res, Row parent, int x, int y, XmlResourceParser parser) {

            // Every parsed key becomes a DrawableStateKey, including the special keys captured
            // below, so all of them report state-based drawables.
            Key key = new DrawableStateKey(res, parent, x, y, parser);

            // Only the key's first code picks the case. Keys with any other code are returned
            // unchanged and are not remembered.
            switch (key.codes[0]) {

                case -150:  // SWITCH
                case -321:  // SWITCH
                    switchKey = key;
                    break;

                case -2:    // MODE CHANGE
                    new TouchOffsetKey(res, parent, x, y, parser);
                    break;

                case -1:    // SHIFT
                    shiftKey = key;
                    break;

                case 32:    // SPACEBAR
                    spaceKey = key;
                    break;

                case 4138:
                    key.label = String.valueOf(new char[] { '\0', '\u102a' });
                    break;

                case -5:     // VISUAL DELETE KEY
                    deleteKey = key;
                    break;

                case -101:   // MODE
                    modeKey = key;
                    new TouchOffsetKey(res, parent, x, y, parser);    // must touch just correctly
                    break;

                case 10:     // ENTER
                    enterKey = key;
                    break;
            }

            return key;
        }

        void setModeIcon (Drawable drawable) { if (modeKey != null) modeKey.icon = drawable; }
        void setShiftIcon(Drawable drawable) { if (shiftKey != null) shiftKey.icon = drawable; }
        void setSpaceIcon(Drawable drawable) { if (spaceKey != null) spaceKey.icon = drawable; }

        /**
         * Adjust the enter key icon or label for the editor's action.
         */
        void updateActionKey(Resources res, int enterKeyOptions) {

            // If the layout does not contains ENTER_KEY, do nothing.
            if (enterKey == null) return;

            // Masking keeps the action bits together with the no-enter-action flag, so a set flag
            // matches no case. For example, IME_ACTION_SEND combined with IME_FLAG_NO_ENTER_ACTION
            // is no longer equal to IME_ACTION_SEND, so it falls to the default branch: enter icon
            // and action 0.
            int action = enterKeyOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);

            // icon needs to be positively set to null (cleared).
            switch (action) {

                // Besides updating the key, each branch sets a global enter action: 2 for GO, SEND
                // and SEARCH, 1 for NEXT, and 0 otherwise.
                case EditorInfo.IME_ACTION_GO:
                    KeyboardPrefs.setEnterAction(2);
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    enterKey.label = res.getText(R.string.label_go_key);
                    break;

                case EditorInfo.IME_ACTION_NEXT:
                    KeyboardPrefs.setEnterAction(1);
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    enterKey.label = res.getText(R.string.label_next_key);
                    break;

                case EditorInfo.IME_ACTION_SEND:
                    KeyboardPrefs.setEnterAction(2);
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    enterKey.label = res.getText(R.string.label_send_key);
                    break;

                case EditorInfo.IME_ACTION_SEARCH:
                    KeyboardPrefs.setEnterAction(2);
                    // Search shows an icon rather than text, so the label is cleared for the icon
                    // to be drawn. The icon resource comes from KeyboardPrefs for this context.
                    enterKey.icon = res.getDrawable(KeyboardPrefs.getSearchIcon(context));
                    enterKey.label = null;
                    break;

                default:
                    KeyboardPrefs.setEnterAction(0);
                    enterKey.icon = res.getDrawable(KeyboardPrefs.getEnterIcon(context));
                    enterKey.label = null;
            }
        }

        void setDeleteIcon (Drawable drawable) { if (deleteKey  != null) deleteKey.icon  = drawable; }
        void setSwitchIcon (Drawable drawable) { if (switchKey  != null) switchKey.icon  = drawable; }

        /**
         * Maps the key's flags onto the framework's drawable state attributes, so that state-list
         * backgrounds show checked, checkable, single and pressed looks.
         */
        static class DrawableStateKey extends Key {

            private static final int[] STATE_CHECKABLE_CHECKED = {
                    android.R.attr.state_checkable,
                    android.R.attr.state_checked
            };
            private static final int[] STATE_PRESSED_CHECKABLE_CHECKED = {
                    android.R.attr.state_pressed,
                    android.R.attr.state_checkable,
                    android.R.attr.state_checked
            };
            private static final int[] STATE_CHECKABLE = {
                    android.R.attr.state_checkable
            };
            private static final int[] STATE_PRESSED_CHECKABLE = {
                    android.R.attr.state_pressed,
                    android.R.attr.state_checkable
            };
            private static final int[] STATE_SINGLE = {
                    android.R.attr.state_single,
            };
            private static final int[] STATE_PRESSED_SINGLE = {
                    android.R.attr.state_pressed,
                    android.R.attr.state_single,
            };

            /**
             * State modifier that's empty by default.
             */
            private static final int[] EMPTY_STATE = new int[0];

            /**
             * State modifier for a pressed key.
             */
            private static final int[] STATE_PRESSED = {
                    android.R.attr.state_pressed
            };

            public DrawableStateKey(
                    Resources res, Row parent, int x, int y, XmlResourceParser parser) {
                super(res, parent, x, y, parser);
            }

            @Override
            public int[] getCurrentDrawableState() {

                // The checks run in a fixed order: on, then sticky, then modifier, then pressed
                // alone. For example, a sticky key that is pressed but not on gets pressed plus
                // checkable. A key with none of the flags gets the empty array. The returned
                // arrays are shared static instances.
                int[] states = EMPTY_STATE;

                if (on) {
                    if (pressed) {
                        states = STATE_PRESSED_CHECKABLE_CHECKED;
                    }
                    else {
                        states = STATE_CHECKABLE_CHECKED;
                    }
                }
                else if (sticky) {
                    if (pressed) {
                        states = STATE_PRESSED_CHECKABLE;
                    }
                    else {
                        states = STATE_CHECKABLE;
                    }
                }
                else if (modifier) {
                    if (pressed) {
                        states = STATE_PRESSED_SINGLE;
                    }
                    else {
                        states = STATE_SINGLE;
                    }
                }
                else if (pressed) {
                    states = STATE_PRESSED;
                }

                return states;
            }
        }

        static class TouchOffsetKey extends Key {

            public TouchOffsetKey(
                    Resources res, Row parent, int x, int y, XmlResourceParser parser) {
                super(res, parent, x, y, parser);
            }

            /**
             * Overriding this method so that we can reduce the target area for certain keys.
             */
            @Override
            public boolean isInside(int x, int y) {
                // For a key whose first code is -3, the touch point is moved 10 pixels up before
                // the base check. A touch counts only if it falls inside the key once shifted, so
                // the key's active area sits 10 pixels lower than its drawn bounds.
                return super.isInside(x, codes[0] == -3 ? y - 10 : y);
            }
        }
    }
