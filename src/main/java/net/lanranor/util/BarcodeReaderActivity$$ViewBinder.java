/*
 * Binds BarcodeReaderActivity's four view fields to views in its layout and wires the two buttons
 * to the activity's cancel and manual-entry methods through debounced click listeners; unbind
 * clears the fields again.
 */
package net.lanranor.util;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class BarcodeReaderActivity$$ViewBinder<T extends BarcodeReaderActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description when a view is missing, and castView
   * converts it to the field's type. The view local is reassigned, so each listener goes on the
   * view found just before it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lead_capture_description, "field 'mScannerDescription'");
    target.mScannerDescription = finder.castView(view, R.id.lead_capture_description, "field 'mScannerDescription'");
    view = finder.findRequiredView(source, R.id.barcode_view, "field 'mBarcodeView'");
    target.mBarcodeView = finder.castView(view, R.id.barcode_view, "field 'mBarcodeView'");
    view = finder.findRequiredView(source, R.id.lead_register_cancel_button, "field 'mRegisterCancelButton' and method 'cancelLeadRegister'");
    target.mRegisterCancelButton = finder.castView(view, R.id.lead_register_cancel_button, "field 'mRegisterCancelButton'");
    // The debouncing listener drops repeat clicks that arrive in quick succession, so a double tap
    // does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.cancelLeadRegister();
      }
    });
    view = finder.findRequiredView(source, R.id.button_create_lead, "field 'mCreateLead' and method 'createLeadOnClickListener'");
    target.mCreateLead = finder.castView(view, R.id.button_create_lead, "field 'mCreateLead'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.createLeadOnClickListener();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set on the views stay attached.
   */
  @Override public void unbind(T target) {
    target.mScannerDescription = null;
    target.mBarcodeView = null;
    target.mRegisterCancelButton = null;
    target.mCreateLead = null;
  }
}
