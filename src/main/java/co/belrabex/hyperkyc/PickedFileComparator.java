/*
 * Compares PickedFile objects by validity, where valid means a non-null URI and no error.
 */
package co.belrabex.hyperkyc;

import co.belrabex.hyperkyc.ui.form.models.PickedFile;

import java.util.Comparator;

// Orders picked files by whether they carry a usable upload.
public final class PickedFileComparator<T> implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      boolean valid;
      if (((PickedFile)first).getUri() != null && !((PickedFile)first).hasError()) {
         valid = true;
      } else {
         valid = false;
      }

      Boolean firstValid = valid;
      if (((PickedFile)second).getUri() != null && !((PickedFile)second).hasError()) {
         valid = true;
      } else {
         valid = false;
      }

      // false orders before true, so invalid files sort first; two files of equal validity compare
      // as 0.
      return kotlin.comparisons.ComparisonsKt.compareValues(firstValid, valid);
   }
}
