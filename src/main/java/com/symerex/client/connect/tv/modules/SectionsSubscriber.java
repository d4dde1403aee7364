/*
 * An Rx subscriber that merges each ModuleSection it receives into the fragment's sections list
 * and rows adapter, matching sections by id. Before merging, it drops the module controller's
 * inline content if that content's recording is no longer known. A new section with items is
 * inserted at its position in the received sections list. An existing section with items has its
 * row items updated. An existing section without items is removed. When rows are added or removed,
 * the row selection is moved so the same row stays selected. Completion and errors both end the
 * fragment's playback-active state.
 */
package com.symerex.client.connect.tv.modules;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.rest.data.Recording;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import kotlinx.coroutines.a0_2;

import rx.Subscriber;
import tilelist.ModuleSection;

public final class SectionsSubscriber extends Subscriber {
   public final ModuleBaseFragment fragment;

   public SectionsSubscriber(ModuleBaseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onCompleted() {
      ModuleBaseFragment fragment = this.fragment;
      // The status is cleared only on completion; onError leaves it as it was.
      fragment.viewModel.getStatusLiveData().setValue("");
      fragment.setPlaybackActive(false);
   }

   @Override
   public final void onError(Throwable error) {
      this.fragment.setPlaybackActive(false);
      EventHub eventHub = EventHub.getInstance();
      eventHub.error("e", "Error occurs on loadSections() : {}", error);
   }

   @Override
   public final void onNext(Object item) {
      ModuleSection section = (ModuleSection)item;
      ModuleBaseFragment fragment = this.fragment;
      InlineInfoModule moduleController = fragment.getModuleController();
      ContentData selectedContent = moduleController.selectedContent;
      if (selectedContent != null) {
         Recording recording = selectedContent.recording;
         if (recording != null) {
            // Drop the inline content once its recording no longer exists
            if (RecordingManager.getRecording(recording.id) == null) {
               moduleController.clearContent();
            }
         }
      }

      ArrayList sections = fragment.getSections();
      Iterator iterator = sections.iterator();

      ModuleSection existing;
      int existingIndex;
      // Linear search by id; existingIndex comes from indexOf, which returns the first element
      // equal to the match.
      while(true) {
         if (!iterator.hasNext()) {
            existing = null;
            existingIndex = -1;
            break;
         }

         existing = (ModuleSection)iterator.next();
         if (existing.getId().equals(section.getId())) {
            existingIndex = sections.indexOf(existing);
            break;
         }
      }

      int delay = 0;
      if (existing == null) {
         // A new section with no items falls through every branch and is ignored.
         if (section.hasItems()) {
            ArrayList availableSections = fragment.getReceivedSections();
            Iterator availableIterator = availableSections.iterator();

            int insertIndex;
            while(true) {
               if (!availableIterator.hasNext()) {
                  insertIndex = -1;
                  break;
               }

               ModuleSection candidate = (ModuleSection)availableIterator.next();
               if (candidate.getId().equals(section.getId())) {
                  insertIndex = availableSections.indexOf(candidate);
                  break;
               }
            }

            // A section missing from the received list is not inserted and no selection is posted.
            if (insertIndex != -1) {
               int selectedIndex = fragment.getItemsRowPresenter().getSelectedPosition();
               androidx.leanback.widget.ArrayObjectAdapter selectedRow = fragment.getNestedAdapterAt(selectedIndex);
               // insertIndex comes from the received list but indexes the current sections list,
               // so it must not exceed that list's size or add throws IndexOutOfBoundsException.
               sections.add(insertIndex, section);
               boolean hidden = false; // this screen hides no section (see ModuleBaseFragment.loadSections)
               boolean empty = !section.hasItems();
               if (!hidden && !empty) {
                  fragment.rowsAdapter.add(insertIndex, fragment.rowFactory.buildRow(section, fragment.recordingSettings));
               }

               // Example: selected row 4 and insertion at 2 gives 5, so the same row stays
               // selected after the shift.
               if (selectedIndex > insertIndex) {
                  ++selectedIndex;
               }

               // Example: selected 2 and insertion at 2 posts the selection 100 ms later; any
               // other case posts it with no delay.
               int postDelay = selectedIndex == insertIndex ? 100 : delay;
               fragment.mainHandler.postDelayed(new DelayedRowSelect(fragment, selectedIndex, selectedRow), postDelay);
            }
            return;
         }
      } else if (section.hasItems()) {
         // replaceAll returns false when no element equals the existing section, and then the row
         // is left untouched.
         if (Collections.replaceAll(sections, existing, section)) {
            androidx.leanback.widget.ArrayObjectAdapter rowAdapter = fragment.getNestedAdapterAt(existingIndex);
            if (rowAdapter != null) {
               a0_2 diffCallback = new a0_2();
               // Passing a diff callback lets the adapter apply only changed items instead of
               // resetting the whole row.
               rowAdapter.setItems(section.items, diffCallback);
            }
         }
      } else {
         int selectedIndex = fragment.getItemsRowPresenter().getSelectedPosition();
         androidx.leanback.widget.ArrayObjectAdapter selectedRow = fragment.getNestedAdapterAt(selectedIndex);
         // Sections and rows are removed at the same index, which relies on the two lists staying
         // parallel.
         sections.remove(existingIndex);
         androidx.leanback.widget.ArrayObjectAdapter rowsAdapter = fragment.rowsAdapter;
         rowsAdapter.remove(rowsAdapter.get(existingIndex));
         if (existingIndex != selectedIndex) {
            // Example: removing row 1 while row 3 is selected moves the selection to 2. When the
            // removed row was the selected one, nothing is reselected here.
            int newIndex = selectedIndex > existingIndex ? selectedIndex - 1 : selectedIndex;

            fragment.getItemsRowPresenter().getRowsSupportFragment().setSelectedPosition(newIndex, false);
            if (!fragment.isFocusedItemValid(selectedRow)) {
               fragment.getModuleController().clearContent();
               fragment.getModuleController().scheduleInject();
            }
         }

      }
   }
}
