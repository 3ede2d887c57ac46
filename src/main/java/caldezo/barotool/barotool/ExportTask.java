/*
 * Exports readings to a CSV file on a worker thread while a progress dialog is shown. Before the
 * work it locks the activity to its current portrait or landscape side. The export calls the
 * activity's exportCsv with a name built from its time range. Afterwards it dismisses the dialog,
 * shows a success or failure toast and releases the orientation lock.
 */
package caldezo.barotool.barotool;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.widget.Toast;

public class ExportTask extends AsyncTask<String, Void, Boolean>
{
    final MainActivity activity;
    private final ProgressDialog progressDialog ;

    public ExportTask(MainActivity c) {
        super();
        activity = c;
        progressDialog = new ProgressDialog(activity);
    }

    // can use UI thread here
    @Override
    protected void onPreExecute() {
        // Sensor landscape or sensor portrait still allows the flipped variant, but no turn
        // between portrait and landscape happens while the task runs.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        this.progressDialog.setMessage(activity.getResources().getString(R.string.exp_dialog));
        this.progressDialog.show();

    }

    // automatically done on worker thread (separate from UI thread)
    protected Boolean exportCsv(String... mode) {

        // Runs on the worker thread. The file name comes from minTime and maxTime divided by
        // 1000 and passed through formatTime.
        return activity.exportCsv(DataUtils.formatTime("" + (activity.minTime / 1000.0)) + "_" + DataUtils.formatTime("" + (activity.maxTime / 1000.0)) + ".csv");
    }

    protected void showExportResult(Boolean result)  {

        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        if(result) {
            Toast.makeText(activity, activity.getResources().getString(R.string.exp_good), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.exp_bad), Toast.LENGTH_SHORT).show();
        }

        // Unspecified hands the orientation back to the system and the user's settings.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return exportCsv(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // onPostExecute runs on the UI thread, so the dialog and the toasts are handled there.
        showExportResult(result);
    }

}
