#!/usr/bin/env bash
# Makes the databases of a new start: loads each web application's schema script into its H2
# database, and makes the server's certificates and keystores once.
# Usage: load-schemas.sh <h2 folder> <h2 settings> <certificate folder> <epo.db.dir> <class path>
set -euo pipefail
h2_dir=$1 settings=$2 certs=$3 db_dir=$4 cp=$5
top="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
mkdir -p "$h2_dir" "$certs" "$db_dir"
for pair in epo:004_epo/src/main/resources/db/epo.sql \
            alerting:001_com/src/main/resources/db/alerting.sql \
            compliance:003_compliance/src/main/resources/db/compliance.sql; do
    db=${pair%%:*} script=$top/${pair#*:}
    if [ -f "$script" ]; then
        java -cp "$cp" org.h2.tools.RunScript -url "jdbc:h2:file:$h2_dir/$db$settings" -user sa -script "$script"
        echo "load-schemas.sh: $db <- $script"
    fi
done
[ -f "$certs/server.keystore" ] || java -cp "$cp" com.zenrivio.epo.core.client.CreateCertClient --dir "$certs"
# the sensors' certificates where the compliance app reads them: <epo.db.dir>/Certificates
mkdir -p "$db_dir/Certificates" && cp "$certs/root.pem" "$certs/key.pem" "$certs/sensor.pem" "$db_dir/Certificates/"
