/*
 * Wraps a single non-null ReportDto under the property name report.
 */
package uk.co.valroro.disciple.core.service.posts.dto

data class ReportResponseDto(val report: ReportDto)
