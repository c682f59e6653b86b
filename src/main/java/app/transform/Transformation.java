package app.transform;

import b4.c0_2;

import z3.h_2;

public interface Transformation {

    /**
     * May return the given resource itself rather than a new one.
     */
    c0_2 transform(c0_2 resource, h_2 options);

}
