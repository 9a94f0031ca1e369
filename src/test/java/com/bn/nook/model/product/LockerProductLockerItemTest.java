package com.bn.nook.model.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.database.MatrixCursor;

import java.util.NoSuchElementException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The product card's cover tap downloads only what the locker holds: a locker row names its
 * delivery, a sideloaded document none, and a row read without the column says it has no entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockerProductLockerItemTest {

  private static ProductCursor rows(String[] columns, Object[]... values) {
    MatrixCursor cursor = new MatrixCursor(columns);
    for (Object[] row : values) {
      cursor.addRow(row);
    }
    return new ProductCursor(cursor, columns);
  }

  @Test
  public void lockerRowsNameTheirDeliveryAndDocumentsNone() {
    ProductCursor cursor = rows(new String[] {"ean", "locker_delivery_id"},
        new Object[] {"9780000000017", 42}, new Object[] {"notes.pdf", null});

    assertEquals("42", new LockerProduct(cursor, 0).getLockerItem());
    assertNull(new LockerProduct(cursor, 1).getLockerItem());
  }

  @Test
  public void aRowWithoutTheLockerColumnHasNoEntry() {
    ProductCursor cursor = rows(new String[] {"ean"}, new Object[] {"9780000000017"});

    assertThrows(NoSuchElementException.class, () -> new LockerProduct(cursor, 0).getLockerItem());
  }
}
