/*
 * Subclass of the database helper that adds only a constructor.
 */
package sipl.meterreading.base.sqlite;

import android.content.Context;

public class DataBaseHandlerUpdate extends DataBaseHandler {
    public DataBaseHandlerUpdate(Context context) {
        super(context);
    }
}
