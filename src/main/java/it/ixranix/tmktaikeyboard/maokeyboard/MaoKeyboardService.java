/*
 * Implements an Android input method that shows one of several script layouts, chosen by the
 * numeric extra value of the active subtype, and turns key codes into text on the current input
 * connection. Keys from the main keyboard and from popup keyboards all reach onKey. It handles
 * negative action codes itself, sends separators and digits through commitKey, and, when
 * prime-book typing is on, lets the mode's layout object compose or delete text. Shift state is
 * split between the view's shifted flag (one key) and shiftLocked (kept across commits). A
 * clipboard listener picked by a setting either opens an overlay converter dialog or the reader
 * view, and a preference listener keeps cached settings and views in step. onCreate must fill the
 * static character strings and onInitializeInterface must build the layouts before any key or view
 * code runs.
 */
package it.ixranix.tmktaikeyboard.maokeyboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import app.converter.FontConverter;
import app.text.taile.TaiLeText;
import app.prefs.KeyboardPrefs;

import it.ixranix.tmktaikeyboard.R;
import it.ixranix.tmktaikeyboard.emojikeyboard.view.EmojiKeyboardView;

/**
 * The keyboard view and the preference store both call back into this instance, so key handling
 * and settings changes share the same fields.
 */
public class MaoKeyboardService extends InputMethodService implements KeyboardView.OnKeyboardActionListener, SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Fetched in onCreate; used to read the current subtype, whose extra value selects the mode,
	 * and to switch to the next input method.
	 */
	private InputMethodManager inputMethodManager;

	private EmojiKeyboardView emojiView;
	/**
	 * Inflated once from the chosen theme layout and then reused; it is replaced only when the
	 * theme preference changes.
	 */
	private MaoKeyboardView keyboardView;
	/**
	 * Layout set whenever the keyboard view is rebuilt, and the object onKey casts to a composer.
	 * It becomes symbolKeyboard for phone, number and date fields.
	 */
	private KeyboardLayout defaultKeyboard;
	/**
	 * Built in onInitializeInterface and returned for mode 1, which shifts by flag instead of by a
	 * second layout.
	 */
	private KeyboardLayout engKeyboard;
	 private KeyboardLayout symbolKeyboard;

	private MaoReaderView readerView;
	 private ClipboardManager clipboardManager;
	 private AlertDialog converterDialog;
	AlertDialog.Builder dialogBuilder;
	 private EditText converterText;

	/**
	 * readerShown and emojiShown record which view fills the input area, so resetKeyboardState and
	 * onStartInput know whether the keyboard view must be put back.
	 */
	private boolean readerShown;
	private boolean emojiShown;
	/**
	 * True only while shift is locked; a one-shot shift is held by keyboardView.isShifted alone.
	 */
	private boolean shiftLocked;

	/**
	 * Selects the double-tap layout variants for modes 2 and 5.
	 */
	public boolean doubleTap;

	 private boolean vibrateEnabled;
	 private Vibrator vibrator;
	 private VibrationEffect vibrationEffect;

	/**
	 * When set, modes 2, 3, 5 and 8 pass typed characters and deletes to the layout object's own
	 * methods instead of committing the key's char directly.
	 */
	private boolean primeBookTyping;

	private SoundPool soundPool;
	/**
	 * A soundType of 0 means not yet read, and values above 1 turn clicks on; a soundId of 0 means
	 * no sample is loaded yet.
	 */
	private int soundType;
	private int soundId;

	/**
	 * Holds the most recent popup keyboard; it is dismissed on the next key and when a new field
	 * starts input.
	 */
	private PopupWindow popupWindow;


	/**
	 * Filled from string resources in onCreate and read by the static check methods, so those
	 * checks need onCreate to have run.
	 */
	private static String shanConsonants;
	private static String khamtiConsonants;
	private static String wordSeparators;

			
	/**
	 * The own-clip flag marks a clip that this service set itself in copyText. The first callback
	 * after such a copy clears the flag and is ignored, so copying from the reader does not reopen
	 * the reader.
	 */
	private final ClipboardManager.OnPrimaryClipChangedListener readerClipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
		@Override
		public void onPrimaryClipChanged() {
			if (KeyboardPrefs.isOwnClip()) {
				KeyboardPrefs.setOwnClip(false);
				return;
			}
			// getText is null when the clip holds no item, as after the clipboard is cleared.
			CharSequence clip = clipboardManager.getText();
			if (clip == null) {
				return;
			}
			String valueToConvert = clip.toString();
			// Switches the input area to the reader first, then loads the clip text and forces the
			// window visible, so the reader appears even while the keyboard was hidden.
			setInputView(createReaderView());
			readerView.setConvertedText(valueToConvert);
			showWindow(true);
		}
	};


	/**
	 * Rewrites the dialog text in place with the auto conversion; the View parameter only lets it
	 * serve as a click lambda.
	 */
	private void convertInputText(View v){
		converterText.setText(FontConverter.autoConvert(getApplicationContext(), converterText.getText().toString()));
	}

	/**
	 * The own-clip flag is set before setPrimaryClip because that call fires the clip listeners,
	 * which then skip this copy instead of reopening the converter.
	 */
	private void copyText(View v){
		KeyboardPrefs.setOwnClip(true);
		ClipData clip = ClipData.newPlainText("Copied Text",converterText.getText());
		clipboardManager.setPrimaryClip(clip);
		Toast.makeText(getApplicationContext(), "Text copied", Toast.LENGTH_SHORT).show();
	}

	/**
	 * On a copy made outside this service, converts the clip and shows it in the overlay
	 * converter. Text that contains Tai Le characters goes through the Shan converter, any other
	 * text through auto-conversion.
	 */
	private final ClipboardManager.OnPrimaryClipChangedListener converterClipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
		@Override
		public void onPrimaryClipChanged() {
			if(KeyboardPrefs.isOwnClip()) {
				KeyboardPrefs.setOwnClip(false);
				return;
			}
			CharSequence clip = clipboardManager.getText();
			if (clip == null) {
				return;
			}
			String text = clip.toString();
			if (TaiLeText.containsTaiLe(text)) {
					text = FontConverter.convertShan(getApplicationContext(), text);
			}else {
				text = FontConverter.autoConvert(getApplicationContext(), text);
			}
			showConverter(text);
		}
	};
	/**
	 * Reads the sound setting and creates the pool and sample lazily on first use, so clicks also
	 * start working if onCreate found them off. A soundType of 0 or 1 plays nothing.
	 * SoundPool.load works asynchronously, so a play right after loading may not sound yet.
	 */
	private void playClickSound(){
		if( soundType==0){ soundType = KeyboardPrefs.getSoundPool(this);}
		if (soundType > 1){
			if(soundPool==null){soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC,0);}
			if(soundId ==0){ soundId = soundPool.load(this, KeyboardPrefs.getSoundResource(soundType), 1);}
			soundPool.play(soundId,1.0f,1.0f,0,0,1.0f);
		}
	}

	/**
	 * Vibrates for 40 ms per key when enabled; from API 26 one cached one-shot effect is reused,
	 * and older versions use the duration overload.
	 */
	private void vibrateKey(){
		if(vibrateEnabled) {
			if(vibrator==null){vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);}
			if(Build.VERSION.SDK_INT>=26){
				if(vibrationEffect==null){vibrationEffect = VibrationEffect.createOneShot(40,VibrationEffect.DEFAULT_AMPLITUDE);}
				vibrator.vibrate(vibrationEffect);
			}else {
				vibrator.vibrate(40);
			}
		}
	}


	/**
	 * Gives key feedback and rebuilds the keyboard view, which puts back defaultKeyboard and
	 * clears both shift and the lock.
	 */
	public void refreshKeyboardView(){
		vibrateKey();
		playClickSound();
		setInputView(createKeyboardView());
	}


	/**
	 * Marks the reader as shown and inflates it only once; later calls reuse the same view.
	 */
	private View createReaderView() {
		readerShown = true;
		if (readerView == null) {
			// inflate
			readerView = (MaoReaderView) getLayoutInflater().inflate(R.layout.mao_reader_layout, null);
		}
		return readerView.getView();
	}


	/**
	 * Runs when the window hides, so the next show starts from the letter keyboard: a reader or
	 * emoji view is swapped back, shift and its lock are cleared, and the symbol layout is
	 * replaced by defaultKeyboard.
	 */
	private void resetKeyboardState() {
		if (readerShown || emojiShown) {
			setInputView(createKeyboardView());
		}
		if (keyboardView.isShifted()) {
			disableShift();
		}
		if (keyboardView.getKeyboard() == symbolKeyboard) {
			keyboardView.setKeyboard(defaultKeyboard);
		}
		if (shiftLocked) {
			shiftLocked = !shiftLocked;
		}
	}

	/**
	 * The action key is updated on the keyboard held by the view, while the icons go on the layout
	 * passed in; these differ for popup keyboards. The light and orange themes have their own
	 * drawables and any other theme gets the white set. The shift icon follows the passed layout's
	 * shifted flag, so call this after changing shift.
	 */
	private void updateKeyIcons(KeyboardLayout keyboardLayout) {
		keyboardView.getKeyboard().updateActionKey(getResources(), getCurrentInputEditorInfo().imeOptions);
		if (KeyboardPrefs.getChosenThemeLayout(getApplicationContext()) == R.layout.a_light_theme){
			keyboardLayout.setShiftIcon(keyboardLayout.isShifted()
					? getResources().getDrawable(R.drawable.ic_shift_all_asimple)
					: getResources().getDrawable(R.drawable.ic_shift_asimple));
			keyboardLayout.setDeleteIcon(getResources().getDrawable(R.drawable.ic_delete_asimple));
			keyboardLayout.setSpaceIcon(getResources().getDrawable(R.drawable.ic_spacebar_asimple));
			keyboardLayout.setSwitchIcon(getResources().getDrawable(R.drawable.ic_keyboard_asimple));
			keyboardLayout.setModeIcon(getResources().getDrawable(R.drawable.ic_earth_asimple));

		}else if (KeyboardPrefs.getChosenThemeLayout(getApplicationContext()) == R.layout.a_orange_theme) {
			keyboardLayout.setShiftIcon(keyboardLayout.isShifted()
					? getResources().getDrawable(R.drawable.ic_shift_all_orange)
					: getResources().getDrawable(R.drawable.ic_shift_orange));
			keyboardLayout.setDeleteIcon(getResources().getDrawable(R.drawable.ic_delete_orange));
			keyboardLayout.setSpaceIcon(getResources().getDrawable(R.drawable.ic_spacebar_orange));
			keyboardLayout.setSwitchIcon(getResources().getDrawable(R.drawable.ic_keyboard_orange));
			keyboardLayout.setModeIcon(getResources().getDrawable(R.drawable.ic_earth_orange));

		}else {
			keyboardLayout.setShiftIcon(keyboardLayout.isShifted()
					? getResources().getDrawable(R.drawable.ic_shift_all_white)
					: getResources().getDrawable(R.drawable.ic_shift_white));
			keyboardLayout.setDeleteIcon(getResources().getDrawable(R.drawable.ic_delete_white));
			keyboardLayout.setSpaceIcon(getResources().getDrawable(R.drawable.ic_spacebar_white));
			keyboardLayout.setSwitchIcon(getResources().getDrawable(R.drawable.ic_keyboard_white));
			keyboardLayout.setModeIcon(getResources().getDrawable(R.drawable.ic_earth_white));
		}
	}




	/**
	 * Mode 1 keeps the English layout and only flips its shifted flag and icon, since onKey
	 * upper-cases letters itself; other modes load a separate shifted layout that is built fresh
	 * on each call.
	 */
	private void enableShift() {
		int currentMode =  getInputMode();

		if( currentMode == 1){
			keyboardView.invalidateAllKeys();
			keyboardView.getKeyboard().setShiftIcon(getResources().getDrawable(R.drawable.ic_shift_all_white));
		}else {
			if (getShiftedKeyboard(currentMode) != null) {
				keyboardView.setKeyboard(getShiftedKeyboard(getInputMode()));
				keyboardView.setShifted(true);
			}
		}
		// Set after any layout swap so the layout now shown also reports shifted, which
		// updateKeyIcons reads to pick the icon.
		keyboardView.setShifted(true);
		updateKeyIcons(keyboardView.getKeyboard());
	}

	/**
	 * Reverses enableShift: mode 1 only clears the flag and icon, while other modes load a freshly
	 * built unshifted layout. That layout does not replace defaultKeyboard, which onKey still uses
	 * for composing.
	 */
	private void disableShift() {
		int currentMode = getInputMode();
		if( currentMode == 1){
			keyboardView.invalidateAllKeys();
			keyboardView.getKeyboard().setShiftIcon(getResources().getDrawable(R.drawable.ic_shift_white));
		}else {
			keyboardView.setKeyboard(getKeyboardForMode(currentMode));
		}
		keyboardView.setShifted(false);
		updateKeyIcons(keyboardView.getKeyboard());

	}

	/**
	 * Digits go out as key events because KEYCODE_0 to KEYCODE_9 are consecutive, so '7' gives
	 * KEYCODE_0 + 7 = KEYCODE_7. Newline becomes an Enter key event only when the enter action is
	 * non-zero; otherwise it is committed as text.
	 */
	private void commitKey(int key) {
		switch (key) {
			case '\n':
				if (KeyboardPrefs.getEnterAction() != 0) {
					sendKeyPress(KeyEvent.KEYCODE_ENTER);
					return;
				}
				break;
			case '0' :
			case '1' :
			case '2' :
			case '3' :
			case '4' :
			case '5' :
			case '6' :
			case '7' :
			case '8' :
			case '9' :
				sendKeyPress(KeyEvent.KEYCODE_0 + (key - '0'));
				return;
		}
		// Any other separator, and a newline when the enter action is 0, is committed as a single
		// char.
		getCurrentInputConnection().commitText(String.valueOf((char) key), 1);
	}

	/**
	 * Inflates the theme layout only on the first call. Every call then resets the view to
	 * defaultKeyboard, clears shift and its lock, and attaches this service as listener. Both view
	 * flags are cleared because the keyboard now fills the input area, and defaultKeyboard must
	 * already have been set by onInitializeInterface.
	 */
	private View createKeyboardView() {
		readerShown = false;
		emojiShown = false;
		if (keyboardView == null) {
			keyboardView = (MaoKeyboardView) getLayoutInflater().inflate(KeyboardPrefs.getChosenThemeLayout(this), null);
		}
		keyboardView.setPreviewEnabled(false);
		keyboardView.setKeyboard(defaultKeyboard);
		if (keyboardView.isShifted()) {
			keyboardView.setShifted(false);
		}
		if (shiftLocked) {
			shiftLocked = !shiftLocked;
		}
		updateKeyIcons(keyboardView.getKeyboard());
		keyboardView.setOnKeyboardActionListener(this);
		return keyboardView;
	}

	/**
	 * The stale flag, set on a theme change or an emoji tap, forces one re-inflation so the emoji
	 * view matches the new theme and recent page, and is then cleared.
	 */
	private View createEmojiView() {
		emojiShown = true;
		if (emojiView == null || KeyboardPrefs.isEmojiViewStale()) {
			KeyboardPrefs.setEmojiViewStale(false);
			emojiView = (EmojiKeyboardView) getLayoutInflater().inflate(R.layout.emoji_keyboard_layout, null);
		}
		return emojiView.getView();
	}
//keyboard is based on xml 
	private KeyboardLayout createSymbolKeyboard() {
		return new KeyboardLayout(this, R.xml.eng_symbol);
	}

	/**
	 * Maps a mode number to its layout. Mode 1 returns the shared English instance, while modes 2
	 * to 10 build a new object on each call, using the classes that onKey's casts expect for modes
	 * 2, 3, 5 and 8. Any other number falls back to the current defaultKeyboard. For example, mode
	 * 5 with doubleTap on gives a MyanmarInputHandler over mm_qwerty_double.
	 */
	private KeyboardLayout getKeyboardForMode(int mode) {
		KeyboardLayout keyboardLayout;
		switch (mode) {
			case 1:
				keyboardLayout = engKeyboard;
				break;
			case 2:
				if(doubleTap) {
					keyboardLayout = new MyanmarKeyComposer(this, R.xml.shn_qwerty_double);
				}else{
					keyboardLayout = new MyanmarKeyComposer(this, R.xml.shn_qwerty);
				}
				break;
			case 3:
				keyboardLayout = new AhomInputHandler(this, R.xml.tai_ahom_normal);
				break;
			case 4:
				keyboardLayout = new KeyboardLayout(this, R.xml.taile_normal);
				break;
			case 5:
				if(doubleTap){
					keyboardLayout = new MyanmarInputHandler(this, R.xml.mm_qwerty_double);
				}else{
					keyboardLayout = new MyanmarInputHandler(this, R.xml.mm_qwerty);
				}
				break;
			case 6:
				keyboardLayout = new KeyboardLayout(this, R.xml.th_qwerty);
				break;
			case 7:
				keyboardLayout = new KeyboardLayout(this, R.xml.tai_tham_qwerty);
				break;
			case 8:
				keyboardLayout = new MyanmarComposer(this, R.xml.tai_khamti_qwerty);
				break;
			case 9:
				keyboardLayout = new KeyboardLayout(this, R.xml.tai_lue_qwerty);
				break;
			case 10:
				keyboardLayout = new KeyboardLayout(this, R.xml.tai_dam_qwerty);
				break;
			default:
				keyboardLayout = defaultKeyboard;
		}
		return keyboardLayout;
	}


	/**
	 * Shifted counterpart of getKeyboardForMode, with no double-tap variants. Mode 1 returns null
	 * and instead shifts the current view in place. Mode 8's shifted layout is a plain
	 * KeyboardLayout, not a MyanmarComposer.
	 */
	private KeyboardLayout getShiftedKeyboard(int mode) {
		KeyboardLayout keyboardLayout;
		switch (mode) {
			case 1:
				keyboardLayout = null;
				keyboardView.setShifted(true);
				keyboardView.invalidateAllKeys();
				break;
			case 2:
				keyboardLayout = new MyanmarKeyComposer(this, R.xml.shn_shifted_qwerty);
				break;
			case 3:
				keyboardLayout = new AhomInputHandler(this, R.xml.tai_ahom_shifted);
				break;
			case 4:
				keyboardLayout = new KeyboardLayout(this, R.xml.taile_shift);
				break;
			case 5:
				keyboardLayout = new MyanmarInputHandler(this, R.xml.mm_shifted_qwerty);
				break;
			case 6:
				keyboardLayout = new KeyboardLayout(this, R.xml.th_shifted_qwerty);
				break;
			case 7:
				keyboardLayout = new KeyboardLayout(this, R.xml.tai_tham_shifted_qwerty);
				break;
			case 8:
				keyboardLayout = new KeyboardLayout(this, R.xml.tai_khamti_shifted);
				break;
			case 9:
				keyboardLayout = new KeyboardLayout(this, R.xml.tai_lue_shifted);
				break;
			case 10:
				keyboardLayout = new KeyboardLayout(this, R.xml.tai_dam_shifted);
				break;
			default:
				keyboardLayout = defaultKeyboard;
		}
		return keyboardLayout;
	}

	/**
	 * Deletes one char before the cursor, or two when that char is half of a surrogate pair, so a
	 * supplementary character goes in one step. For example, with "a" plus an emoji before the
	 * cursor, the read char is a low surrogate, so len becomes 2 and both halves are removed.
	 * Nothing is deleted when the read returns null or empty text.
	 */
	public static void deleteCharBefore(InputConnection ic) {
		int len = 1; char c = 0;
		CharSequence cs = ic.getTextBeforeCursor(len,0);
		if(cs != null && cs.length()>0){
			c = cs.charAt(0);
		}
		if (cs != null && cs.length() > 0) {
			if (!Character.isLowSurrogate(cs.charAt(0))
					&& !Character.isHighSurrogate(cs.charAt(0))) {
				KeyboardPrefs.isCharInScriptRange(c);
			} else {
				// a surrogate pair takes two chars
				len = 2;
			}
			ic.deleteSurroundingText(len, 0);
		}
	}


	/**
	 * Sends a down and up pair with no meta state, fetching the connection again for each event.
	 */
	private void sendKeyPress(int keyCode) {
		getCurrentInputConnection().sendKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		getCurrentInputConnection().sendKeyEvent(
				new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * The code is cast to a char before the lookup, so only its low 16 bits are compared against
	 * the cached string.
	 */
	public static boolean isShanConsonant(int c) {
		return shanConsonants.contains(String.valueOf((char) c));
	}

	public static boolean isKhamtiConsonant(int c) {
		return khamtiConsonants.contains(String.valueOf((char) c));
	}

	/**
	 * onKey checks this first, so any separator bypasses composing and goes through commitKey.
	 */
	public static boolean isWordSeparator(int c) {
		return getWordSeparators().contains(String.valueOf((char) c));
	}

	private static String getWordSeparators() {
		return wordSeparators;
	}

	/**
	 * Gives feedback, then sends down and up events with the given meta state, both stamped with
	 * the current uptime and a repeat count of 1.
	 */
	public void sendKey(int keyCode, int metaState) {
		vibrateKey();
		playClickSound();
		sendKeyDown(keyCode,metaState);
		sendKeyUp(keyCode, metaState);
	}
	
	public void sendKeyDown(int keyCode, int metaState) {
		getCurrentInputConnection().sendKeyEvent(
			new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
			KeyEvent.ACTION_DOWN, keyCode, 1, metaState));
	}
	/**
	 * Commits multi-char text from callers outside onKey with the same feedback and one-shot shift
	 * release that typed keys get.
	 */
	public void commitTextWithFeedback(String text){
		playClickSound();
		vibrateKey();
		getCurrentInputConnection().commitText(text, 1);
		// A one-shot shift ends after any commit, but a locked shift (shiftLocked) stays on.
		if(keyboardView.isShifted() && !shiftLocked) {
			disableShift();
		}
	}

	public void sendKeyUp(int keyCode, int metaState) {
		getCurrentInputConnection().sendKeyEvent(
			new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
			KeyEvent.ACTION_UP, keyCode, 1, metaState));
	}

	/**
	 * Passing true limits the switch to this input method's own subtypes, which
	 * onCurrentInputMethodSubtypeChanged then turns into a layout change.
	 */
	@Override
	public void swipeRight() {
		inputMethodManager.switchToNextInputMethod(getWindowToken(), true);
	}

	@Override
	public void swipeLeft() {
	}

	/**
	 * A downward swipe hides the keyboard, and an upward swipe acts like the shift key.
	 */
	@Override
	public void swipeDown() {
		hideWindow();
	}

	@Override
	public void swipeUp() {
		toggleShift();
	}

	/**
	 * Parses the current subtype's extra value as the mode, so an extra value of "5" gives mode 5.
	 * A value that is not a number falls back to 1, the English layout.
	 */
	public Integer getInputMode() {
		try {
			return Integer.valueOf(inputMethodManager.getCurrentInputMethodSubtype().getExtraValue());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/**
	 * Returns the token of the input method's own window, or null before that window exists;
	 * switchToNextInputMethod uses it to identify this input method.
	 */
	private IBinder getWindowToken() {
		Dialog dialog = getWindow();
		if (dialog == null) {
			return null;
		}
		Window window = dialog.getWindow();
		if (window == null) {
			return null;
		}
		return window.getAttributes().token;
	}


	/**
	 * OK opens the system overlay-permission screen for this package; FLAG_ACTIVITY_NEW_TASK is
	 * needed because the activity is started from the application context rather than an activity.
	 */
	public void showOverlayPermissionDialog() {
		new AlertDialog.Builder(KeyboardPrefs.getPreference())
				.setMessage(R.string.go_to_drawover_permission)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" +getPackageName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(intent);

					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Works only in modes 2 and 4. It selects all of the field's text and commits the
	 * Shan-converted form, which replaces the selection. An empty field yields no selection and
	 * nothing is committed.
	 */
	public void convertShanSelection(){
		if ((getInputMode()== 2) || (getInputMode()== 4) ) {
			InputConnection inputConnection = getCurrentInputConnection();
			inputConnection.performContextMenuAction(android.R.id.selectAll);
			CharSequence selectedText = inputConnection.getSelectedText(0);
			if (!TextUtils.isEmpty(selectedText)) {
				String text = selectedText.toString();
				String convertedText = FontConverter.convertShan(getApplicationContext(), text);
				inputConnection.commitText(convertedText,1);
			}
		}
	}

	/**
	 * In modes 2 and 5, converts the current selection, or the whole field when nothing is
	 * selected, and commits the result over it.
	 */
	public void convertZawgyiSelection(){
		if ((getInputMode()== 2)|| (getInputMode()== 5) ) {
			InputConnection inputConnection = getCurrentInputConnection();
			CharSequence selectedText = inputConnection.getSelectedText(0);
			if (TextUtils.isEmpty(selectedText)) {
				inputConnection.performContextMenuAction(android.R.id.selectAll);
				selectedText = inputConnection.getSelectedText(0);
			}
			if (!TextUtils.isEmpty(selectedText)) {
				String text = selectedText.toString();
				String convertedText = FontConverter.autoConvert(getApplicationContext(), text);
				inputConnection.commitText(convertedText ,1);
			}
		}
	}
	
	/**
	 * Shows the converter as a system overlay so it can appear over other apps. The dialog is
	 * built once; later calls re-show it and only replace its text, keeping the listeners set up
	 * on the first call.
	 */
	private void showConverter(String text) {
		// Without the draw-over permission the overlay window below cannot be shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
			return;
		}
		if (dialogBuilder != null && converterDialog != null ) {

			converterDialog.show() ;
			converterText.setText(text);
			return;
		}

			dialogBuilder = new AlertDialog.Builder(this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View dialogView = inflater.inflate(R.layout.mao_converter, null, false);
			dialogBuilder.setView(dialogView);
			converterDialog = dialogBuilder.create();
			int windowType;
			// Before Android O an overlay uses TYPE_SYSTEM_ALERT, and from O on apps must use
			// TYPE_APPLICATION_OVERLAY for such windows.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			}else {
				windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}
			converterDialog.getWindow().setType(windowType);
			converterDialog.show();


		// Views are looked up after show(), because an AlertDialog installs its content only when
		// it is first shown.
		Button btnClose = converterDialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				converterDialog.dismiss();
			}
		});
		Button btnCopy = converterDialog.findViewById(R.id.btnCopy);
		Button btnConvert = converterDialog.findViewById(R.id.btnConvert);
		converterText = converterDialog.findViewById(R.id.tvContent);

		converterText.setText(text);
		btnConvert.setOnClickListener(v -> convertInputText(v));
		// A long press converts with the Shan converter, while a plain click uses auto-conversion.
		btnConvert.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				converterText.setText(FontConverter.convertShan(getApplicationContext(), converterText.getText().toString()));
				return true;
			}
		});
		btnCopy.setOnClickListener(v -> copyText(v));
	}

	/**
	 * Caches system services, the static character strings and the sound, vibration, double-tap
	 * and prime-book settings. It then registers one clipboard listener: setting 2 sends clips to
	 * the overlay converter, 3 opens the reader, and any other value registers none.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		shanConsonants = getResources().getString(R.string.shan_consonants);
		khamtiConsonants = getResources().getString(R.string.khamti_consonants);
		wordSeparators = getResources().getString(R.string.word_separators);
		soundType = KeyboardPrefs.getSoundPool(this);
		// Preloads the click sample so the first key press does not have to load it.
		if (soundType > 1){
			if(soundPool==null){soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC,0);}
			if(soundId ==0){ soundId = soundPool.load(this, KeyboardPrefs.getSoundResource(soundType), 1);}
			
		}
		
		
		
		vibrateEnabled = KeyboardPrefs.isPlayVibrateEnabled(this);
		primeBookTyping = KeyboardPrefs.isPrimeBookTypingEnabled(this);
		

		doubleTap = KeyboardPrefs.isDoubleTapEnabled(this);
		if(KeyboardPrefs.getClipboardService(this) == 2) {
			clipboardManager.addPrimaryClipChangedListener(converterClipListener);
		}else if (KeyboardPrefs.getClipboardService(this) == 3) {
			clipboardManager.addPrimaryClipChangedListener(readerClipListener);
		}
	}

	/**
	 * Removes the listener matching the current setting, which onSharedPreferenceChanged keeps in
	 * step with the one registered, then the preference listener, and releases the sound pool.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(KeyboardPrefs.getClipboardService(this) == 2) {
			clipboardManager.removePrimaryClipChangedListener(converterClipListener);
		}else if (KeyboardPrefs.getClipboardService(this) == 3) {
			clipboardManager.removePrimaryClipChangedListener(readerClipListener);
		}
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		if (soundPool != null) {
			soundPool.release();
		}
	}

	/**
	 * Builds the English and symbol layouts before defaultKeyboard, since mode 1 returns
	 * engKeyboard. The preference listener is registered here, and onDestroy unregisters it.
	 */
	@Override
	public void onInitializeInterface() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		pref.registerOnSharedPreferenceChangeListener(this);
		engKeyboard = new KeyboardLayout(this, R.xml.eng_qwerty);
		symbolKeyboard = createSymbolKeyboard();
		defaultKeyboard = getKeyboardForMode(getInputMode());
	}

	/**
	 * Number, phone and date fields get the symbol layout as default, and moving to another field
	 * restores the mode's layout. The view is rebuilt unless the reader is up, so a reader opened
	 * by a copy is not replaced.
	 */
	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);

		// A popup left open from the previous field is closed.
		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}

		// Masking keeps only the class, so a decimal number field still matches TYPE_CLASS_NUMBER.
		switch(attribute.inputType & InputType.TYPE_MASK_CLASS) {
			// setKeyboardOnStartInputView
			case InputType.TYPE_CLASS_PHONE:
			case InputType.TYPE_CLASS_NUMBER:
			case InputType.TYPE_CLASS_DATETIME:
				defaultKeyboard = symbolKeyboard;
				break;
			default:
				if(defaultKeyboard == symbolKeyboard) {
					defaultKeyboard = getKeyboardForMode(getInputMode());
				}
		}
		if (!readerShown)
		{
			setInputView(createKeyboardView());
		}
	}

	@Override
	public View onCreateInputView() {
		return createKeyboardView();
	}

	/**
	 * A subtype switch builds the new mode's layout, drops shift, and makes that layout the
	 * default so later rebuilds keep it.
	 */
	@Override
	protected void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
		super.onCurrentInputMethodSubtypeChanged(subtype);
		keyboardView.setKeyboard(getKeyboardForMode(Integer.valueOf(subtype.getExtraValue())));
		keyboardView.setShifted(false);
		defaultKeyboard = keyboardView.getKeyboard();
		updateKeyIcons(keyboardView.getKeyboard());
	}

	/**
	 * Returning false for Enter leaves the hardware key to the focused app instead of the default
	 * input method handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode,event);
	}

	/**
	 * Central key handler. Separators go through commitKey; negative codes from the layout files
	 * are actions such as the emoji view, popups, layout switches and the next input method; shift
	 * and delete are handled here; any other code becomes text, possibly transformed by the mode's
	 * composer.
	 */
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		int currentMode = getInputMode();

		InputConnection inputConnection = getCurrentInputConnection();

		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}

		// The char before the cursor, or "" at the start of the field, lets delete stop early when
		// there is nothing to remove.
		CharSequence previousCharacter = inputConnection.getTextBeforeCursor(1, 0);
		if (previousCharacter == null) {
			previousCharacter = "";
		}
		
		if (isWordSeparator(primaryCode)){
			commitKey(primaryCode);
		}else if (primaryCode == -4154) {
			onText("\u1082\u103a");
		} else if (primaryCode == -321) {
			// Loads a fresh layout for the current mode into the view without changing
			// defaultKeyboard.
			keyboardView.setKeyboard(getKeyboardForMode(getInputMode()));
			updateKeyIcons(keyboardView.getKeyboard());
			return;
		} else if (primaryCode == -130) {
			setInputView(createEmojiView());return;
		} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
			requestHideSelf(0);
			keyboardView.closing();
			return;
		} else if (primaryCode == -101) {
			inputMethodManager .switchToNextInputMethod(getWindowToken(), true);
			return;
		} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
			keyboardView.setKeyboard(symbolKeyboard);
			updateKeyIcons(keyboardView.getKeyboard());
			return;
		} else if (primaryCode == -150) {
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			return;

		}else if (primaryCode == -151) {
			LinearLayout popupLayout = (LinearLayout) getLayoutInflater().inflate(KeyboardPrefs.getPopupLayout(
				getApplicationContext())
				, null);
			popupLayout.setGravity(Gravity.CENTER);
			popupLayout.setBackgroundColor(Color.parseColor("#C0000000"));
			popupLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupWindow.dismiss();
				}
			});
			KeyboardLayout popupKeyboard = new KeyboardLayout(
				getApplicationContext(),
				R.xml.popup);
			popupWindow = new PopupWindow(getApplicationContext());
			popupWindow.setBackgroundDrawable(null);
			popupWindow.setContentView(popupLayout);
			MaoKeyboardView popupKeyboardView =
				popupLayout.findViewById(R.id.popupkb);
			popupKeyboardView.setKeyboard(popupKeyboard);
			popupKeyboardView.setPopupParent(this.keyboardView);
			popupKeyboardView.setOnKeyboardActionListener(this);
			popupWindow.setWidth(keyboardView.getWidth());
			popupWindow.setHeight(keyboardView.getHeight());
			popupWindow.showAtLocation(this.keyboardView, Gravity.CENTER, 0, 0);
			updateKeyIcons(popupKeyboard);
			return;
		} else if (primaryCode == -152) {
			LinearLayout popupLayout = (LinearLayout) getLayoutInflater().inflate(KeyboardPrefs.getPopupLayout(
				getApplicationContext())
				, null);
			popupLayout.setGravity(Gravity.CENTER);
			popupLayout.setBackgroundColor(Color.parseColor("#C0000000"));
			popupLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupWindow.dismiss();
				}
			});
			KeyboardLayout popupKeyboard = new KeyboardLayout(
				getApplicationContext(), R.xml.tai_tham_popup);
			popupWindow = new PopupWindow(getApplicationContext());
			popupWindow.setBackgroundDrawable(null);
			popupWindow.setContentView(popupLayout);
			MaoKeyboardView popupKeyboardView =
				popupLayout.findViewById(R.id.popupkb);
			popupKeyboardView.setKeyboard(popupKeyboard);
			popupKeyboardView.setPopupParent(this.keyboardView);
			popupKeyboardView.setOnKeyboardActionListener(this);
			popupWindow.setWidth( keyboardView.getWidth());
			popupWindow.setHeight(keyboardView.getHeight());
			popupWindow.showAtLocation(this.keyboardView, Gravity.CENTER, 0, 0);
			updateKeyIcons(popupKeyboard);
			return;}
		else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
			toggleShift();
		} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
			if(TextUtils.isEmpty(inputConnection.getSelectedText(0)) ){
				if (previousCharacter.equals("")) {
					return;
				}
				if(primeBookTyping && defaultKeyboard != symbolKeyboard) {
					if(currentMode == 2){
						((MyanmarKeyComposer) this.defaultKeyboard).onDelete(inputConnection);
					}else if(currentMode == 8){
						((MyanmarComposer) this.defaultKeyboard).onDelete(inputConnection);
					}else if(currentMode == 5) {
						((MyanmarInputHandler) this.defaultKeyboard).onDelete(inputConnection);
					}else if(currentMode == 3) {
						((AhomInputHandler) this.defaultKeyboard).onDelete(inputConnection);
					}else{
						deleteCharBefore(inputConnection);
					}
				}else{
					deleteCharBefore(inputConnection);
				}
				} else {
				inputConnection.commitText("",1);
			}
		} else if (primaryCode == -4143) {
			// The two fixed two-char codes below commit their sequences through onText, like
			// -4154.
			onText("\u102D\u102F");

		} else if (primaryCode == -4144) {
			onText("\u102D\u1030");

		} else
		{
			// Mode 1 upper-cases when shifted, and composer modes let the layout object return the
			// text to commit from the context at the cursor. Codes in the listed supplementary
			// range become a surrogate pair. For example, in mode 1 with shift on, 'a' commits "A"
			// and the one-shot shift then ends.
			String text = String.valueOf((char) primaryCode);

			if (currentMode == 1 && keyboardView.isShifted()) {
					text = String.valueOf(Character.toUpperCase((char) primaryCode));
			} else if (currentMode == 3 && primeBookTyping && defaultKeyboard != symbolKeyboard) {
				text = ((AhomInputHandler) this.defaultKeyboard).onCharInput(primaryCode, inputConnection);
			} else if (currentMode == 2 && primeBookTyping && defaultKeyboard != symbolKeyboard){
				text = ((MyanmarKeyComposer) this.defaultKeyboard).composeKey(primaryCode, inputConnection);
			} else if (currentMode == 5 && primeBookTyping && defaultKeyboard != symbolKeyboard) {
				text = ((MyanmarInputHandler) this.defaultKeyboard).onCharInput(primaryCode, inputConnection);
			} else if (currentMode == 8 && primeBookTyping && defaultKeyboard != symbolKeyboard){
				text = ((MyanmarComposer) this.defaultKeyboard).composeKey(primaryCode, inputConnection);
			} else if (primaryCode >= 0x11700 && primaryCode <= 0x1173f ) {
				// code points of this range lie outside the BMP
				text = new String(Character.toChars(primaryCode));
			}

			inputConnection.commitText(text, 1);
			// Only a one-shot shift ends after a char; a locked shift stays on.
			if (keyboardView.isShifted() && !shiftLocked) {
				disableShift();
			}

		}
	}

	/**
	 * Commits multi-char key output in one call and, like typed chars, ends a one-shot shift.
	 */
	@Override
		public void onText(CharSequence text) {
			getCurrentInputConnection().commitText(text, 1);
			if (keyboardView.isShifted() && !shiftLocked) {
				disableShift();
			}
		}

	@Override
	public void onWindowShown() {
		super.onWindowShown();
	}

	/**
	 * Resetting on hide means the next show starts from the letter layout with shift off.
	 */
	@Override
	public void onWindowHidden() {
		super.onWindowHidden();
		resetKeyboardState();
	}

	/**
	 * Feedback is given on press, so every key, including action keys, clicks and vibrates.
	 */
	@Override
	public void onPress(int primaryCode) {
		playClickSound();
		vibrateKey();
	}

	@Override
	public void onRelease(int primaryCode) {

	}

	/**
	 * Shift cycles through three states. A first press shifts for one key, a second press while
	 * shifted sets shiftLocked (a lock that survives commits), and a third press clears both.
	 */
	private void toggleShift() {
		if (!shiftLocked) {
			if (keyboardView.isShifted()) {
				shiftLocked = true;
			} else {
				enableShift();
			}
		} else {
			shiftLocked = false;
			disableShift();
		}
	}

	/**
	 * Keeps cached settings, views and clipboard listeners in step with preference edits while the
	 * service runs.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			switch (key) {
				case "double_tap":
					// Rebuilds the default layout so the double-tap variant takes effect at once.
					doubleTap = sharedPreferences.getBoolean(key,false);
					defaultKeyboard = getKeyboardForMode(getInputMode());
					keyboardView.setKeyboard(defaultKeyboard);
					updateKeyIcons(keyboardView.getKeyboard());
					break;
				// The theme change re-inflates the keyboard view at once and marks the emoji
				// view stale so it is rebuilt on its next use.
				case "choose_theme":
					KeyboardPrefs.setEmojiViewStale(true);
					// The theme choice is stored as a string, with "1" as the default.
					int chosenTheme = Integer.valueOf(sharedPreferences.getString(key,"1"));
					keyboardView = (MaoKeyboardView) getLayoutInflater().inflate(KeyboardPrefs.getThemeLayout(chosenTheme),null);
					keyboardView.setPreviewEnabled(false);
					keyboardView.setKeyboard(defaultKeyboard);
					if (keyboardView.isShifted()) {
						keyboardView.setShifted(false);
					}
					if (shiftLocked) {
						shiftLocked = !shiftLocked;
					}
					updateKeyIcons(keyboardView.getKeyboard());
					keyboardView.setOnKeyboardActionListener(this);
					// Installs the new view at once so the theme shows without reopening the
					// keyboard.
					setInputView(keyboardView);
					break;
				case "play_vibrate":
					vibrateEnabled = sharedPreferences.getBoolean(key,false);
					break;
				case "play_soundpool":
					// Loads a sample for the new type right away, because playClickSound loads one
					// only while soundId is still 0.
					soundType = Integer.valueOf(sharedPreferences.getString(key,"1"));
					if(soundPool==null){soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC,0);}
					soundId = soundPool.load(this, KeyboardPrefs.getSoundResource(soundType), 1);
					break;
				case "clipboard_service":
					// Adds the listener for the new choice and removes the other one. Choosing the
					// converter first asks for overlay permission when it is missing, since
					// showConverter returns without showing anything otherwise.
					int clipboard = Integer.parseInt(sharedPreferences.getString(key,"1"));
					if(clipboard == 2) {
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// Api >= 23
							if (!Settings.canDrawOverlays(this)) {
								showOverlayPermissionDialog();
							}
						}
						clipboardManager.addPrimaryClipChangedListener(converterClipListener);
						clipboardManager.removePrimaryClipChangedListener(readerClipListener);
					}else if(clipboard == 3) {
						clipboardManager.addPrimaryClipChangedListener(readerClipListener);
						clipboardManager.removePrimaryClipChangedListener(converterClipListener);
					}else{
						clipboardManager.removePrimaryClipChangedListener(converterClipListener);
						clipboardManager.removePrimaryClipChangedListener(readerClipListener);
					}
					break;
				case "primeBookTyping":
					// Read on each key in onKey, so the change applies from the next key.
					primeBookTyping = sharedPreferences.getBoolean(key,false);
					break;
			}

	}

}
