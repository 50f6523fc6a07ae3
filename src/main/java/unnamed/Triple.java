/*
 * Holds three mutable values stored as Object, each cast unchecked to its type parameter when
 * read, so a value of the wrong type only fails where a caller uses the result.
 */
package unnamed;

import java.util.Objects;

public final class Triple<A, B, C> {

	private Object first;
	public A getFirst() {
		return (A) first;
	}

	private Object second;
	public B getSecond() {
		return (B) second;
	}

	private Object third;
	public C getThird() {
		return (C) third;
	}

	public Triple(Object first, Object second, Object third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public void setFirst(Object first) {
		this.first = first;
	}

	public void setSecond(Object second) {
		this.second = second;
	}

	public void setThird(Object third) {
		this.third = third;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null || getClass() != other.getClass()) return false;
		Triple triple = (Triple) other;
		return Objects.equals(first, triple.first) && Objects.equals(second, triple.second) && Objects.equals(third, triple.third);
	}

	@Override
	public int hashCode() {
		// Equality and hash cover all three fields by position, so (a, b, c) differs from (b, a,
		// c), and changing a field while the triple serves as a hash key breaks its lookup.
		return Objects.hash(first, second, third);
	}

	@Override
	public String toString() {
		return LogFileWriter.decode("") + first + ConnectionTimeoutTask.decodeString("") + second + LogFileWriter.decode("") + third + ConnectionTimeoutTask.decodeString("");
	}

}
