/*
 * Reader panel hosted by MaoKeyboardService. It inflates a layout with an editable text field and
 * buttons, and getView returns that inflated layout rather than this View. The buttons convert the
 * field's text through FontConverter, copy it to the clipboard or hide the input window. A long
 * press on the field asks the service to refresh the keyboard view. setConvertedText and
 * setTaileConvertedText let the service fill the field with converted text.
 */
package it.ixranix.tmktaikeyboard.maokeyboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.prefs.KeyboardPrefs;
import app.text.taile.TaiLeText;

import app.converter.FontConverter;

import it.ixranix.tmktaikeyboard.R;

public class MaoReaderView extends View {

    private LinearLayout rootLayout;
    private EditText readerText;
    private MaoKeyboardService keyboardService;
    private ClipboardManager clipboardManager;

    public MaoReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The context must be the MaoKeyboardService itself; any other context makes this cast
        // throw ClassCastException.
        keyboardService = ((MaoKeyboardService) context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Inflated without a parent, so whoever calls getView must attach the layout.
        rootLayout = (LinearLayout) layoutInflater.inflate(R.layout.mao_reader, null);
        // readerText is assigned in bindReaderLongClick, which runs last. The button listeners
        // read it only when clicked, which happens after init has finished.
        bindCopyButton();
        bindConvertButtons();
        bindHideButton();
        bindReaderLongClick();
    }

    private void bindConvertButtons() {
        Button convertButton = rootLayout.findViewById(R.id.bt_convert);

        convertButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = readerText.getText().toString();
                // Empty text is left alone; otherwise the field is replaced with the result of
                // FontConverter.autoConvert.
                if (!(TextUtils.isEmpty(text))) {
                    String convertedText = FontConverter.autoConvert(getContext(),
                            text);
                    readerText.setText(convertedText);
                }
            }
        });

        // A long press converts with convertShan instead of autoConvert and returns true, so the
        // ordinary click does not also fire.
        convertButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String taileText = readerText.getText().toString();
                if (!(TextUtils.isEmpty(taileText))) {
                    String convertedText = FontConverter.convertShan(getContext(),
                            taileText);
                    readerText.setText(convertedText);
                }
                return true;
            }
        });
    }

    private void bindReaderLongClick() {
        readerText = rootLayout.findViewById(R.id.et_reader);
        readerText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                keyboardService.refreshKeyboardView();
                return true;
            }
        });
    }

    private void bindHideButton() {
        Button hideButton = rootLayout.findViewById(R.id.bt_hide);
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardService.hideWindow();
            }
        });
    }

    private void bindCopyButton() {
        Button copyButton = rootLayout.findViewById(R.id.bt_copy);
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The KeyboardPrefs own-clip flag is set before the primary clip is replaced, so
                // it is already set when the clipboard changes.
                KeyboardPrefs.setOwnClip(true);
                ClipData clip = ClipData.newPlainText("Copied Text", readerText.getText());
                clipboardManager.setPrimaryClip(clip);
                Toast.makeText(getContext(), "Text copied", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public View getView() {
        return rootLayout;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers, whatever the measure spec mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    public void setConvertedText(String text) {
        // Text for which TaiLeText.containsTaiLe is true goes through taiLeToShan; all other text
        // goes through autoConvert.
        if (TaiLeText.containsTaiLe(text)){
            String shanText = FontConverter.taiLeToShan(text);
            readerText.setText(shanText );
        } else {
            readerText.setText(FontConverter.autoConvert(getContext(),text));
        }
    }

    public void setTaileConvertedText(String text) {
        String convertedText = FontConverter.convertShan(getContext(), text);
        readerText.setText(convertedText);
    }
}
