package com.belvomex.capture.client.callbacks;

import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Property;

/**
 * Stand-in for the capture SDK's PropertyCallback: the answer to a property request.
 */
public interface PropertyCallback {
    void onComplete(CaptureError error, Property property);
}
