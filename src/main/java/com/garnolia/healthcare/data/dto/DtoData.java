package com.garnolia.healthcare.data.dto;

/**
 * DTO 객체를 구성하는 필수 조건
 */
public interface DtoData
{
    /**
     * Every DTO exposes its idx column through this getter and setter pair.
     */
    Integer getIdx();
    void setIdx(Integer idx);
}
