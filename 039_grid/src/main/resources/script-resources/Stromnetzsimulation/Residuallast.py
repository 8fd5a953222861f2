"""Hourly residual load of a district: electricity demand less photovoltaic production.

Reads the grid data JSON that the energy grid simulation step writes (<city>_grid_data.json) and writes
<city>_residual_load.csv beside it: one row per hour with each building's residual load and the
district's, in kWh/h. A negative residual load is a surplus fed into the grid.
"""
import csv
import json
import sys
from pathlib import Path


def residual_load(building):
    demand = building.get("building_electricity_demand") or []
    production = building.get("pv_production") or [0.0] * len(demand)
    return [d - p for d, p in zip(demand, production)]


def main(grid_data_file):
    grid_data_file = Path(grid_data_file)
    with open(grid_data_file, encoding="utf-8") as f:
        grid_data = json.load(f)
    buildings = grid_data.get("buildings") or []
    loads = {b["building_id"]: residual_load(b) for b in buildings}
    hours = max((len(load) for load in loads.values()), default=0)
    result = grid_data_file.with_name(grid_data_file.name.replace("_grid_data.json", "_residual_load.csv"))
    with open(result, "w", newline="", encoding="utf-8") as f:
        writer = csv.writer(f, delimiter=";")
        writer.writerow(["Hour of the year"] + list(loads) + ["District"])
        for hour in range(hours):
            row = [load[hour] if hour < len(load) else 0.0 for load in loads.values()]
            writer.writerow([hour] + ["%.2f" % value for value in row] + ["%.2f" % sum(row)])
    district = [sum(load[hour] for load in loads.values() if hour < len(load)) for hour in range(hours)]
    print("%d buildings, district residual load: %.0f kWh/a, peak %.1f kW, largest surplus %.1f kW"
          % (len(loads), sum(district), max(district, default=0), -min(district, default=0)))


if __name__ == "__main__":
    main(sys.argv[1])
