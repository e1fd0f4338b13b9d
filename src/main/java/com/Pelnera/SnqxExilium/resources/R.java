package com.Pelnera.SnqxExilium.resources;

public final class R {

    private R() {
    }

}
