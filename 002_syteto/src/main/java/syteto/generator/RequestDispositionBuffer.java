package syteto.generator;
public class RequestDispositionBuffer {
}
