package com.prirorio.seekbarpreference;

public final class R {
}
