/*
 * Placeholder tokens quoted for regex use, so their braces match literally; for example,
 * Pattern.quote turns {KSITE} into \Q{KSITE}\E.
 */
package krux.log;

import java.util.regex.Pattern;

public final class MacroPlaceholders {

    public static final String siteMacro = Pattern.quote("{KSITE}");
    public static final String pixelMacro = Pattern.quote("{KPIXEL}");
    public static final String pubIdMacro = Pattern.quote("{KPUB_ID}");
    public static final String eventMacro = Pattern.quote("{KEVENT}");
    public static final String adIdMacro = Pattern.quote("{KADID}");
    public static final String transactionMacro = Pattern.quote("{KTRANSACTION}");

}
