/*
 * Holds two mutable values stored as Object and cast unchecked to the type parameters on read, so
 * a value of the wrong type only fails where a caller uses the result.
 */
package unnamed;

import java.util.Objects;

public final class Pair<A, B> {

	private Object first;
	public A getFirst() {
		return (A) first;
	}

	private Object second;
	public B getSecond() {
		return (B) second;
	}

	public Pair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public void setFirst(Object first) {
		this.first = first;
	}

	public void setSecond(Object second) {
		this.second = second;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null || getClass() != other.getClass()) return false;
		Pair pair = (Pair) other;
		return Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
	}

	@Override
	public int hashCode() {
		// Hash and equality depend on both fields, so setting a field while the pair serves as a
		// hash key breaks its lookup.
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return BlacklistResetTask.decodeString("") + first + ConnectionTimeoutTask.decodeString("") + second + BlacklistResetTask.decodeString("");
	}

}
