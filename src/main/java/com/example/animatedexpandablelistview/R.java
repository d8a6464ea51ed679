package com.example.animatedexpandablelistview;

public final class R {
}
