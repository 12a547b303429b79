/*
 * Answers calendar questions about today's date in São Paulo: whether it is in a holiday list, a
 * vacation month, a weekend or the fifth weekday of its month, and which peak window applies. Each
 * method reads the clock again.
 */
package Commom.utils;

import Commom.DTO.DataDTO;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Month;
import java.time.ZoneId;
import java.util.List;

/**
 * Tudo sobre a data de hoje em São Paulo.
 */
public class DataUtils {

    private LocalDate hoje() {
        return LocalDate.now(ZoneId.of("America/Sao_Paulo"));
    }

    public boolean isFeriado(List<DataDTO> feriados) {
        for (DataDTO feriado : feriados) {
            // Compares dates only; a holiday with a null date never matches, and an empty list
            // gives false.
            if (hoje().equals(feriado.getDate())) {
                return true;
            }
        }
        return false;
    }

    // Férias escolares: janeiro, julho e dezembro
    public boolean isFerias() {
        Month mes = hoje().getMonth();
        return mes == Month.JANUARY || mes == Month.JULY || mes == Month.DECEMBER;
    }

    // Dia de pagamento: o quinto dia útil (segunda a sexta) do mês
    public boolean isPayDay() {
        LocalDate hoje = hoje();
        if (isFinalDeSemana()) {
            return false;
        }

        int diasUteis = 0;
        // Counts Monday to Friday from the 1st through today, holidays included; in a month
        // starting on a Saturday the weekdays are 3, 4, 5, 6, 7, so the 7th is payday.
        for (LocalDate dia = hoje.withDayOfMonth(1); !dia.isAfter(hoje); dia = dia.plusDays(1)) {
            if (dia.getDayOfWeek() != DayOfWeek.SATURDAY && dia.getDayOfWeek() != DayOfWeek.SUNDAY) {
                diasUteis++;
            }
        }
        return diasUteis == 5;
    }

    public boolean isFinalDeSemana() {
        DayOfWeek dia = hoje().getDayOfWeek();
        return dia == DayOfWeek.SATURDAY || dia == DayOfWeek.SUNDAY;
    }

    public String horarioDePico(List<DataDTO> feriados) {
        // Weekends and listed holidays get the earlier start.
        if (isFinalDeSemana() || isFeriado(feriados)) {
            return "14:00-23:00";
        }
        return "19:00-23:00";
    }
}
