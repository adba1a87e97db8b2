/*
 * Lists fuzzy-sound options, each row showing a label and an on/off switch. setModels fills the
 * adapter's own list, which getItemCount and bindViewHolder then read. Each switch reports to a
 * listener that enables or disables its model through FuzzinessManager.
 */
package com.jalnelix.sword.host.business.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.FuzzinessManager;
import com.jalnelix.sword.common.util.FuzzinessManager.FuzzinessModel;
import com.jalnelix.sword.common.view.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * 取汽音模糊功能模糊音adapter
 */
public class FuzzinessAdapter extends RecyclerView.Adapter {

  private Context context;
  private List<FuzzinessModel> models;

  public FuzzinessAdapter(Context context) {
    // Only the application context is kept, so listeners created in bindViewHolder do not hold
    // onto the activity.
    this.context = context.getApplicationContext();
    models = new ArrayList<>();
  }

  /**
   * The given list is copied into the adapter's own list, so later changes to the caller's list do
   * not reach it.
   */
  public void setModels(List<FuzzinessModel> models) {
    this.models.clear();
    this.models.addAll(models);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((FuzzinessViewHolder) holder, position);
  }

  @Override
  public int getItemCount() {
    return models.size();
  }

  public FuzzinessViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.view_item_fuziness, parent, false);
    return new FuzzinessViewHolder(itemView);
  }

  public void bindViewHolder(FuzzinessViewHolder holder, int position) {
    // Positions outside the model list leave the row unbound instead of throwing.
    if (position >= 0 && position < models.size()) {
      FuzzinessModel model = models.get(position);
      holder.labelText.setText(model.label);
      // A new listener is attached on every bind, so a recycled switch always acts on the model
      // now shown.
      holder.switchView.setSlideListener(new FuzzinessSwitchListener(context, model));
      holder.switchView.setState(model.enable);
    }
  }

  static class FuzzinessViewHolder extends RecyclerView.ViewHolder {
    TextView    labelText;
    SlideSwitch switchView;

    public FuzzinessViewHolder(View itemView) {
      super(itemView);
      labelText = (TextView) itemView.findViewById(R.id.ime_fuzziness_label);
      switchView = (SlideSwitch) itemView.findViewById(R.id.ime_fuzziness_switch);

    }
  }

  /**
   * Each switch change goes straight to FuzzinessManager for the model that was bound with it.
   */
  private static class FuzzinessSwitchListener implements SlideSwitch.SlideListener {
    Context           context;
    FuzzinessModel model;

    public FuzzinessSwitchListener(Context context, FuzzinessModel model) {
      this.context = context;
      this.model = model;
    }

    @Override
    public void onSwitchOn() {
      FuzzinessManager.enableModel(context, model);
    }

    @Override
    public void onSwitchOff() {
      FuzzinessManager.disableModel(context, model);
    }
  }
}
