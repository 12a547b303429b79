CREATE TABLE IF NOT EXISTS empresa (
    id INT PRIMARY KEY AUTO_INCREMENT,
    nome_fantasia VARCHAR(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS servidor (
    id INT PRIMARY KEY AUTO_INCREMENT,
    hostname VARCHAR(100) NOT NULL,
    capacidade INT NOT NULL,
    fk_empresa INT NOT NULL,
    FOREIGN KEY (fk_empresa) REFERENCES empresa(id)
);
