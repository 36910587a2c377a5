package com.raltatia.datacollection.upload;

public final class DefaultUploader extends Uploader {

}
