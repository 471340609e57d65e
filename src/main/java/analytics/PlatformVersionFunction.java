/*
 * Builds a string from the device's Android SDK level through Format.format with fixed arguments;
 * callers must pass no arguments.
 */
package analytics;

import android.os.Build;

import app.version.Format;
import com.google.android.gms.common.internal.i_2;

public final class PlatformVersionFunction
  implements Callable2
{
  @Override
  public final JsValue evaluate(AnalyticsService2 service, JsValue... args)
  {
    i_2.a(args != null);
    i_2.a(args.length == 0);
    return new StringValue(Format.format(16, "5.06-", Build.VERSION.SDK_INT));
  }
}
