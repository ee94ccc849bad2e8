package com.galvaza;

public final class R
{
	private R () {}
}
