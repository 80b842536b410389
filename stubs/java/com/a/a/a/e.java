/*
 * Stand-in for the game service's score: b_4 its value, a_4 its player, d_2 its rank on the board.
 * a(board) submits it for the signed-in player.
 */
package com.a.a.a;

public class e {
	public long b_4;
	public d a_4;
	public int d_2;

	public e(long value) {
		b_4 = value;
	}

	public void a(c board) {
		a_4 = com.a.a.e.d.a().e();
		d_2 = board.submit(a_4.a, b_4);
	}
}
