package syteto.prxutils;

public class NtlmResponder {
}
