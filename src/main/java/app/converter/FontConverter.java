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
    /**
     * The order matters. The Unicode character checks run first, then the Zawgyi bigram rules. The
     * Markov model is loaded and used only when both rules say no.
     */
    public static String autoConvert(Context context, String ugb) {
        if (ZawgyiRules.isUnicode(ugb)) {
            if (ZawgyiRules.isLikelyUnicode(ugb))
                return ZawgyiToUnicode.postProcess(ZawgyiToUnicode.normalize(ZawgyiToUnicode.convert(ugb)));
            return ZawgyiToUnicode.postProcess(ZawgyiToUnicode.normalize(ugb));
        }
        if (ZawgyiRules.isZawgyi(ugb))
            return ZawgyiToUnicode.convert(ugb);
        if (new ZawgyiModelChecker(context).isZawgyi(ugb))
            return UnicodeToZawgyi.convertZawgyi(ugb);
        return UnicodeToZawgyi.convert(ugb);
    }

    public static String convertShan(Context context, String ugb) {
        if (TaiLeText.containsTaiLe(ugb))
            return ShanConverter.convert(ugb);
        if (ZawgyiRules.isZawgyi(ugb))
            return ShanConverter.convertZawgyi(ugb);
        // Text that is neither Tai Le nor Zawgyi is shown a short toast and returned unchanged.
        Toast.makeText(context, "Only available for Shan Unicode", Toast.LENGTH_SHORT).show();
        return ugb;
    }

    public static String toZawgyiFont(String ugb) {
        return ShanConverter.convert(ugb);
    }
}
