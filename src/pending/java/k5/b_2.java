/*
 * Value holder for a clock and a map of per-key entries, both final and rejected at construction
 * when null. Equality and hashing are by value: equals accepts any f_2 whose e() and h() match
 * these fields.
 */
package k5;

import b5.e_2;

import java.util.Map;

final class b_2 extends f_2 {
  private final n5.a_2 clock;
  private final Map values;

  b_2(n5.a_2 clock, Map<e_2, f_2.b_2> values) {
    if (clock == null) {
      throw new NullPointerException("Null clock");
    }
    this.clock = clock;
    if (values == null) {
      throw new NullPointerException("Null values");
    }
    this.values = values;
  }

  @Override
  n5.a_2 e() {
    return this.clock;
  }

  @Override // java.lang.Object
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof f_2)) {
      return false;
    }
    f_2 that = (f_2) o;
    if (!this.clock.equals(that.e()) || !this.values.equals(that.h())) {
      return false;
    }
    return true;
  }

  @Override
  Map<e_2, f_2.b_2> h() {
    return this.values;
  }

  @Override // java.lang.Object
  public int hashCode() {
    // Multiplying by 1000003 mixes the clock hash before the XOR with the map hash, so equal
    // objects hash alike.
    return ((this.clock.hashCode() ^ 1000003) * 1000003) ^ this.values.hashCode();
  }

  @Override // java.lang.Object
  public String toString() {
    return "SchedulerConfig{clock=" + this.clock + ", values=" + this.values + "}";
  }
}
