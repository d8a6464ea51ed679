package com.valmenex.terminal;

public final class R {
}
