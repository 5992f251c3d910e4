/*
 * Stand-in for the display options of an outside image loader that cannot be had: only the
 * members the app calls. The loader (d_2) loads every picture the same way, so the flags are
 * kept but change nothing.
 */
package com.e.a.b;

public class c_2 {
	final boolean b, d, e;

	c_2(a_2 builder) {
		b = builder.b;
		d = builder.d;
		e = builder.e;
	}

	public static class a_2 {
		boolean b, d, e;

		public a_2 b(boolean value) {
			b = value;
			return this;
		}

		public a_2 d(boolean value) {
			d = value;
			return this;
		}

		public a_2 e(boolean value) {
			e = value;
			return this;
		}

		public c_2 d() {
			return new c_2(this);
		}
	}
}
