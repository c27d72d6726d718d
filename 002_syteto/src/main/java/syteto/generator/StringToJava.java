package syteto.generator;
public class StringToJava {
}
