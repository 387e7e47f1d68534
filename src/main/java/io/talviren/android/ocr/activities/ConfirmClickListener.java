/*
 * Handles the use button. It reports the accepted side's path to the listener and, when API calls
 * are enabled, signals that scanning is finished and starts processing. On the front side,
 * processing starts only for a passport upload.
 */
package io.talviren.android.ocr.activities;

import android.view.View;

public class ConfirmClickListener implements View.OnClickListener{

    public final BaseCardFragment fragment;

    public ConfirmClickListener(BaseCardFragment fragment){
        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {
        // Example with an ID card and API calls on: the front side only reports frontSideImage,
        // while the back side reports backSideImage, then cardScanFinished, then processImages.
        if(this.fragment.process == Process.frontSide ) {
                this.fragment.listener.frontSideImage(this.fragment.frontSidePath);

                // Because of short-circuit evaluation, getCredentials is called only when
                // passportUpload is true.
                if(this.fragment.passportUpload && this.fragment.getCredentials().getApiCallEnabled()) {
                    this.fragment.listener.cardScanFinished();
                    this.fragment.processImages();
                }

            } else if (this.fragment.process == Process.backSide) {
                this.fragment.listener.backSideImage(this.fragment.backSidePath);
                if(this.fragment.getCredentials().getApiCallEnabled()) {
                this.fragment.listener.cardScanFinished();
                this.fragment.processImages();
                }
            }
    }
}
