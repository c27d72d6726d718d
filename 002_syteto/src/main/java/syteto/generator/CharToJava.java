package syteto.generator;
public class CharToJava {
}
