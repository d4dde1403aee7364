/*
 * Updates the chip's checkable group first, through the GroupCheckedListener held in chip.u, and
 * then forwards the same event to chip.t. Each step is skipped when its field is null.
 */
package chip.ui;

import android.widget.CompoundButton;

import checkable.CheckableGroup;
import checkable.GroupCheckedListener;

import com.google.android.material.chip.Chip;

/**
 * Passes a chip's checked-state change to its checkable group, then to the chip's own listener.
 */
public final class ChipCheckedListener implements CompoundButton.OnCheckedChangeListener {
  public final Chip chip;

  public ChipCheckedListener(Chip chip) {
    this.chip = chip;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (chip.u != null) {
      CheckableGroup chipGroup = ((GroupCheckedListener) chip.u).group;
      // The group is notified only when check or uncheck returns true, so a call that changes
      // nothing sends no notification; uncheck also receives the group's selectionRequired flag.
      boolean changed = isChecked ? chipGroup.check(chip) : chipGroup.uncheck(chip, chipGroup.selectionRequired);
      if (changed) {
        chipGroup.notifyCheckedChanged();
      }
    }
    if (chip.t != null) {
      chip.t.onCheckedChanged(buttonView, isChecked);
    }
  }
}
