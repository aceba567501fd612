/*
 * Value-style complex arithmetic. multiply, sum and subtract each build a new Complex and never
 * change either operand, so instances can be shared.
 */
package com.quadalor.data;

/**
 * A complex number for the FFT.
 */
public class Complex {

    public double real;
    /**
     * image is the imaginary part, and both parts default to 0.
     */
    public double image;

    public Complex() {
    }

    public Complex(double real) {
        this.real = real;
    }

    private Complex(double real, double image) {
        this.real = real;
        this.image = image;
    }

    /**
     * The product this * other.
     */
    public Complex multiply(Complex other) {
        // (a+bi)(c+di) = (ac-bd)+(ad+bc)i, e.g. (1+2i)(3+4i) gives -5+10i.
        return new Complex(real * other.real - image * other.image, real * other.image + image * other.real);
    }

    public Complex sum(Complex other) {
        return new Complex(real + other.real, image + other.image);
    }

    /**
     * The difference this - other.
     */
    public Complex subtract(Complex other) {
        return new Complex(real - other.real, image - other.image);
    }

    /**
     * The magnitude, truncated to an int.
     */
    public int getIntValue() {
        // The cast drops the fraction, e.g. 3+4i gives 5 and 1+1i gives 1.
        return (int) Math.sqrt(real * real + image * image);
    }
}
