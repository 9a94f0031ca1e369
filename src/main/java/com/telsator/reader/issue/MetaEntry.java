/*
 * A plain key and value pair holding one metadata entry; Issue.getMetadata matches on the key and
 * returns the value.
 */
package com.telsator.reader.issue;

public final class MetaEntry {
      private String value;
      private String key;

      public final String getValue() {
            return this.value;
      }

      public final String getKey() {
            return this.key;
      }

      public final void setValue(String string) {
            this.value = string;
      }

      public final void setKey(String string) {
            this.key = string;
      }
}
