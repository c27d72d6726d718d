package syteto.generator;
public class ParseJobArgs {
}
