/*
 * Full-screen scanner that decodes barcodes continuously and returns the decoded text to its
 * caller under CAPTURED_TEXT with RESULT_OK. The manual button returns the same result with empty
 * text, and the cancel button finishes without setting a result. Decoding follows the activity
 * lifecycle: the view resumes in onResume and pauses in onPause.
 */
package net.lanranor.util;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

import net.lanranor.R;
import net.lanranor.views.BarcodeButton;

public class BarcodeReaderActivity extends AppCompatActivity {

    /**
     * Extra key under which the caller reads the scanned text from the result intent.
     */
    public static final String CAPTURED_TEXT = "captured_text";

    @Bind(R.id.lead_capture_description)
    TextView mScannerDescription;
    @Bind(R.id.barcode_view)
    CompoundBarcodeView mBarcodeView;

    // BUTTONS
    @Bind(R.id.lead_register_cancel_button)
    ImageButton mRegisterCancelButton;
    @Bind(R.id.button_create_lead)
    BarcodeButton mCreateLead;

    /**
     * Finishing without setResult leaves the default result, RESULT_CANCELED.
     */
    @OnClick(R.id.lead_register_cancel_button)
    public void cancelLeadRegister() {
        super.finish();
    }

    @OnClick(R.id.button_create_lead)
    public void createLeadOnClickListener() {
        closeActivity("");
    }

    /**
     * Every decoded barcode closes the screen with its text.
     */
    private BarcodeCallback readerCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            closeActivity(result.getText());
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
            // Do nothing, it's just mandatory
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_reader);
        // Must run before any @Bind field is used below; otherwise those fields are null.
        ButterKnife.bind(this);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Registers the callback here; frames are decoded only while the view is resumed.
        mBarcodeView.decodeContinuous(readerCallback);
        mBarcodeView.setStatusText("");

        mCreateLead.setText(ResourceManager.getString(R.string.lead_register_manually_button));
        mScannerDescription.setText(ResourceManager.getString(R.string.lead_capture_hint_text));
        // Goes through the permissions dispatcher. barcodeResume itself is empty, so this call
        // exists only for its permission handling.
        BarcodeReaderActivityPermissionsDispatcher.barcodeResumeWithCheck(this);
    }

    public void barcodeResume() {
        // Need this method signature for the permission dispatcher
        // Do nothing
    }


    @Override
    protected void onResume() {
        super.onResume();
        mBarcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBarcodeView.pause();
    }

    /**
     * Reuses the launching intent as the result data, so any extras it arrived with go back to the
     * caller too.
     */
    public void closeActivity(String text) {
        getIntent().putExtra(CAPTURED_TEXT, text);
        setResult(RESULT_OK, getIntent());
        super.finish();
    }
}
