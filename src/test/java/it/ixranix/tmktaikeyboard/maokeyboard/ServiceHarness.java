/*
 * Drives MaoKeyboardService under Robolectric the way the system would. The constructor makes a
 * subtype current, creates the service, sets its inflater and window token by reflection, focuses
 * an EditText in an activity, starts input on that editor's connection and only then installs the
 * input view. Tests then feed key codes through type() and read the result with text(). The main
 * looper is idled after each step, so posted work lands before the next key. One EditorInfo is
 * filled by the editor and reused by every later startInput call, so a restart sees the same
 * attributes.
 */
package it.ixranix.tmktaikeyboard.maokeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the system's part for the keyboard under Robolectric: makes the method.xml subtype of a
 * mode current, creates the service, binds an EditText in an activity through InputMethodService's
 * doStartInput, and hands key codes to onKey as the keyboard view would.
 */
public class ServiceHarness {
    public final MaoKeyboardService service;
    public final EditText editText;
    public final InputConnection inputConnection;
    /**
     * Filled by onCreateInputConnection in the constructor and passed to every doStartInput call.
     */
    private final EditorInfo editorInfo = new EditorInfo();

    public ServiceHarness(int mode) throws Exception {
        // Plain text input with no IME options.
        this(mode, EditorInfo.TYPE_CLASS_TEXT, 0);
    }

    public ServiceHarness(int mode, int inputType, int imeOptions) throws Exception {
        InputMethodInfo info = inputMethodInfo();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class))
                .setCurrentInputMethodSubtype(info.getSubtypeAt(mode - 1));
        service = Robolectric.buildService(MaoKeyboardService.class).create().get();
        // Android gives a service its own context, so its inflater builds views on the service;
        // Robolectric shares the application's.
        Field inflater = InputMethodService.class.getDeclaredField("mInflater");
        inflater.setAccessible(true);
        inflater.set(service, LayoutInflater.from(service).cloneInContext(service));
        // The service and its input window get their token when the system binds the method
        // (attachToken, whose window context Robolectric cannot attach).
        IBinder token = new Binder();
        Field serviceToken = InputMethodService.class.getDeclaredField("mToken");
        serviceToken.setAccessible(true);
        serviceToken.set(service, token);
        // setToken is private to the window's runtime class, so it is looked up there and not on
        // InputMethodService. It is given the same token as mToken, so service and window agree.
        Method setToken = service.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(service.getWindow(), token);
        // Runs after both tokens are in place and before any input starts.
        service.onInitializeInterface();
        // The activity's window has the focus that key events need.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        editText = new EditText(activity);
        editText.setInputType(inputType);
        editText.setImeOptions(imeOptions);
        activity.setContentView(editText);
        editText.requestFocus();
        // Fills editorInfo from the input type and IME options set above. It must come before
        // startInput, because doStartInput receives this same object.
        inputConnection = editText.onCreateInputConnection(editorInfo);
        // restarting is false because this is the first input on the editor.
        startInput(inputConnection, false);
        // The input view is built only after input has started. idle() then drains whatever the
        // setup posted.
        service.setInputView(service.onCreateInputView());
        idle();
    }

    /** Hands the service a connection to the editor, as the system does when input starts. */
    public void startInput(InputConnection connection, boolean restarting) throws Exception {
        // The private method is found by its exact parameter types. Any exception it throws
        // arrives wrapped in InvocationTargetException.
        Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput",
                InputConnection.class, EditorInfo.class, boolean.class);
        doStartInput.setAccessible(true);
        doStartInput.invoke(service, connection, editorInfo, restarting);
    }

    /** The input method as the system reads it from the manifest and res/xml/method.xml. */
    public static InputMethodInfo inputMethodInfo() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The IME action plus an explicit component lets resolveService find this service.
        // GET_META_DATA is needed so InputMethodInfo can read the method.xml meta-data, including
        // the subtypes that the constructor indexes.
        Intent intent = new Intent("android.view.InputMethod")
                .setClassName(RuntimeEnvironment.getApplication(), MaoKeyboardService.class.getName());
        ResolveInfo resolveInfo = pm.resolveService(intent, PackageManager.GET_META_DATA);
        return new InputMethodInfo(RuntimeEnvironment.getApplication(), resolveInfo);
    }

    public static void idle() {
        // Runs every task queued on the main looper, so handlers posted by a key press have run
        // before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public ServiceHarness type(int... codes) {
        for (int code : codes) {
            // Each code is both the primary code and the only entry of keyCodes. For example,
            // type(1, 2) makes two onKey calls, each followed by its own idle(). Returns this so
            // calls can be chained.
            service.onKey(code, new int[]{code});
            idle();
        }
        return this;
    }

    public String text() {
        return editText.getText().toString();
    }

    /** The view the service shows now, as the input window holds it. */
    public View inputView() throws Exception {
        Field frame = InputMethodService.class.getDeclaredField("mInputFrame");
        frame.setAccessible(true);
        // The frame's first child is the view most recently given to setInputView, so this follows
        // layout switches made by the service.
        return ((ViewGroup) frame.get(service)).getChildAt(0);
    }

    public MaoKeyboardView keyboardView() throws Exception {
        // Throws ClassCastException if the service currently shows some other view.
        return (MaoKeyboardView) inputView();
    }

    public Keyboard.Key key(int code) throws Exception {
        for (Keyboard.Key key : keyboardView().getKeyboard().getKeys()) {
            // Only the first code of each key is compared, and the first match in layout order
            // wins.
            if (key.codes[0] == code) return key;
        }
        throw new AssertionError("no key " + code);
    }

    /** A long press on the key of the current layout, as KeyboardView reports it. */
    public boolean longPress(int code) throws Exception {
        // Returns whatever onLongPress reports, then idles so any effect of the press is applied.
        boolean handled = keyboardView().onLongPress(key(code));
        idle();
        return handled;
    }
}
