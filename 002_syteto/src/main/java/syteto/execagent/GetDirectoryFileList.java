package syteto.execagent;

public class GetDirectoryFileList
{
}
