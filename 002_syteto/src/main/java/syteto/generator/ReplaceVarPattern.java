package syteto.generator;
public class ReplaceVarPattern {
}
