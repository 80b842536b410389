/*
 * Handles one leaderboard score lookup for its slot. It stores the score, or -1 on failure, in
 * DemoRenderer's shared array and counts every answer in scoresReceived.
 */
package com.elritia.ChainSurfer;

import com.a.a.a.e;

final class LeaderboardCallback extends com.a.a.a.c.a
{
	private int index;

	public LeaderboardCallback(int index)
	{
		this.index = index;
	}

	@Override
	public final void a()
	{
		DemoRenderer.leaderboardScores[index] = -1; // picked up by javaGetScoresPoll() to kick off a retry
		++DemoRenderer.scoresReceived;
	}
	
	@Override
	public final void a(e score)
	{
		long s = (score != null ? score.b_4 : 0);
		DemoRenderer.leaderboardScores[index] = s;
		++DemoRenderer.scoresReceived;
		if (score != null)
			DDOpenFeint.nativeUserScoreRetrieved(
				score.a_4.a, (int)score.b_4, score.d_2);
	}
}
