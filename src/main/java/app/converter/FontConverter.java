/*
 * Picks a conversion for a string by running detectors in a fixed order and returns the converted
 * text. autoConvert tries the character-score test, then the rule-based pair test, then the Markov
 * model, and otherwise falls back to UnicodeToZawgyi. convertShan picks one of two ShanConverter
 * directions, or shows a toast and returns the input unchanged.
 */
package app.converter;

import android.content.Context;
import android.widget.Toast;

import app.text.taile.TaiLeText;
import app.converter.font.UnicodeToZawgyi;
import app.converter.font.ZawgyiToUnicode;
import app.converter.detect.ZawgyiModelChecker;
import app.converter.detect.ZawgyiRules;
import app.converter.shan.ShanConverter;

public class FontConverter {
    public static String autoConvert(Context context, String text) {
        // When isUnicode holds, isLikelyUnicode only decides whether ZawgyiToUnicode.convert runs
        // before normalize and postProcess; both branches return here.
        if (ZawgyiRules.isUnicode(text)) {
            if (ZawgyiRules.isLikelyUnicode(text))
                return ZawgyiToUnicode.postProcess(ZawgyiToUnicode.normalize(ZawgyiToUnicode.convert(text)));
            return ZawgyiToUnicode.postProcess(ZawgyiToUnicode.normalize(text));
        }
        if (ZawgyiRules.isZawgyi(text))
            return ZawgyiToUnicode.convert(text);
        // A new checker is built each time this line is reached, so the model resource is opened
        // and parsed on every such call.
        if (new ZawgyiModelChecker(context).isZawgyi(text))
            return ZawgyiToUnicode.convert(text);
        return UnicodeToZawgyi.convert(text);
    }

    public static String convertShan(Context context, String text) {
        if (TaiLeText.containsTaiLe(text))
            return ShanConverter.toShan(text);
        if (ZawgyiRules.isZawgyi(text))
            return ShanConverter.toTaiLe(text);
        Toast.makeText(context, "Only available for Shan Unicode", Toast.LENGTH_SHORT).show();
        return text;
    }

    public static String taiLeToShan(String text) {
        return ShanConverter.toShan(text);
    }
}
