/*
 * Lets a long-running task ask its owner whether to keep working.
 */
package com.elritia.ChainSurfer;

public interface ContinueCheck
{
	public boolean canContinue();
}
